package unnamed;

public final class DeviceKeys extends KeyBase {

    private static final String[] tags = { "k"};

    public static String getTag() {

        return "b";
    }
    public static DeviceKeys create() {

        return new DeviceKeys();
    }
}
