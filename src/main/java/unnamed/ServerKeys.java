package unnamed;

public final class ServerKeys {

    private static final String[] tags = { "pk", "sc"};

    public static ServerKeys create() {

        return new ServerKeys();
    }
    public static String getTag() {

        return "g";
    }
}
