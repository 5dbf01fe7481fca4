package unnamed;

public final class CellTowerKeys {

    private static final String[] tags = { "mcc", "mnc", "lac", "ci"};

    public static String getTag() {

        return "lm";
    }
    public static CellTowerKeys create() {

        return new CellTowerKeys();
    }
}
