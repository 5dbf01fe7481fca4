package unnamed;

public final class ClientKeys extends KeyBase {

    private static final String[] tags = { "k"};

    public static String getTag() {

        return tags[0];
    }
    public static ClientKeys create() {

        return new ClientKeys();
    }
}
