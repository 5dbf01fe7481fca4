package unnamed;

/**
 * Key set tagged "s". Each call to create returns a new instance.
 */
public final class ProfileKeys extends KeyBase {

    private static final String[] tags = { "t", "r", "x", "y"};

    public static String getTag() {

        return "s";
    }
    public static ProfileKeys create() {

        return new ProfileKeys();
    }
}
