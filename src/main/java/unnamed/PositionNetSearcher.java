/*
 * Finds the phone's approximate position from its cell tower. It reads network and cell
 * identifiers from system properties, sends them through a SearchManager connection, and turns the
 * binary reply into one "my location" MapItem in results. search must run before parseResponse,
 * since it creates the Position that parseResponse fills. notifyResult then tells the
 * PageNavigator set by withCallback. One shared instance serves every caller, so each withCallback
 * call replaces the previous callback.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class PositionNetSearcher
extends BaseController {
    private static PositionNetSearcher instance = new PositionNetSearcher();
    /**
     * Each array lists property keys that are tried in order until one yields a non-empty value,
     * since different handsets expose these values under different keys.
     */
    private static String[] mncKeys = new String[]{"com.sonyericsson.net.mnc", "com.nokia.mid.networkid", "phone.mnc", "mnc"};
    private static String[] mccKeys = new String[]{"com.sonyericsson.net.cmcc", "com.nokia.mid.countrycode", "phone.mcc", "mcc"};
    private static String[] lacKeys = new String[]{"com.sonyericsson.net.lac", "com.nokia.mid.lac", "phone.lac", "LocAreaCode"};
    private static String[] cidKeys = new String[]{"com.sonyericsson.net.cellid", "com.nokia.mid.cellid", "Cell-ID", "com.samsung.cellid", "com.siemens.cellid", "cid"};
    private static String[] platformKeys = new String[]{"microedition.platform"};
    private Position position;
    /**
     * Starts as the shared empty list and is replaced only when a response with a valid status is
     * parsed.
     */
    public Vector results = PageNavigator.EMPTY_LIST;
    private PageNavigator callback;

    public static PositionNetSearcher withCallback(PageNavigator navigator) {
        instance.callback = navigator;
        return instance;
    }

    public final boolean search() {
        String mnc = PositionNetSearcher.read(mncKeys);
        String mcc = PositionNetSearcher.read(mccKeys);
        String lac = PositionNetSearcher.read(lacKeys);
        String cid = PositionNetSearcher.read(cidKeys);
        String platform = PositionNetSearcher.read(platformKeys);
        // fixed cell data when running in the emulator
        if (platform != null && platform.toLowerCase().indexOf("sunmicrosystems") > -1) {
            mnc = "02";
            mcc = "460";
            lac = "1176";
            cid = "1a65";
        }
        boolean valid = PositionNetSearcher.isValidCellData(mnc, mcc, lac, cid);
        // If any of the four identifiers is null or empty, search returns false before any
        // Position or request is created.
        if (!valid) {
            return false;
        }
        // The location area and cell id are read as hex and sent as decimal, for example "1a"
        // becomes "26"; a non-hex string makes search throw NumberFormatException.
        lac = PositionNetSearcher.hexToDecimal(lac);
        cid = PositionNetSearcher.hexToDecimal(cid);
        this.position = new Position();
        Hashtable hashtable = PositionNetSearcher.buildParams(mcc, mnc, lac, cid);
        // The connection field comes from BaseController, and the request passes this object along
        // with the parameters.
        this.connection = SearchManager.startSearch();
        this.connection.submitRequest(hashtable, this, true);
        return true;
    }

    private static Hashtable buildParams(String mcc, String mnc, String lac, String cid) {
        Hashtable hashtable = new Hashtable();
        hashtable.put("mcc", mcc);
        hashtable.put("mnc", mnc);
        hashtable.put("lac", lac);
        hashtable.put("ci", cid);
        CellTowerKeys.create();
        hashtable.put("at", CellTowerKeys.getTag());
        AppConfig2.fillParams(hashtable, false);
        hashtable.put("v", "2");
        return hashtable;
    }

    public final void notifyResult() {
        this.callback.notifyHome();
    }

    public final void parseResponse(DataReader dataReader) throws IOException {
        try {
            // The reply begins with seven bytes that are skipped, followed by a status int where 0
            // marks the position valid.
            dataReader.skip(4);
            dataReader.skip(3);
            int status = dataReader.readInt();
            this.position.valid = status == 0;
        }
        catch (Exception e) {
            Log.debug("PositionNetSearcher translateResponse():", e);
            PositionNetSearcher.logError(e);
        }
        if (this.position.valid) {
            // After a valid status, the reply holds two encoded coordinate ints and then accuracy
            // and height ints, read in that order.
            int[] coordinates = new int[]{dataReader.readInt(), dataReader.readInt()};
            coordinates = PositionNetSearcher.decodeCoordinates(coordinates);
            // Decoded values are divided by a million; for example, 39904200 gives 39.9042.
            this.position.latitude = coordinates[0] / 1000000.0f;
            this.position.longitude = coordinates[1] / 1000000.0f;
            this.position.accuracy = dataReader.readInt();
            this.position.height = dataReader.readInt();
            MapItem poi = PoiPool.obtainPoi();
            // The title carries the accuracy value read from the reply.
            poi.setTitle(new StringBuffer("误差范围 <=").append(this.position.accuracy).append("米").toString());
            poi.setName("我的位置");
            poi.markFresh(true);
            poi.subIndex = 1;
            poi.selected = true;
            poi.latitude = this.position.longitude;
            poi.longitude = this.position.latitude;
            poi.selected = true;
            poi.accuracy = this.position.accuracy;
            // results becomes a new one-element list, so any earlier list is left unmodified.
            this.results = new Vector(1);
            this.results.addElement(poi);
        }
    }

    private static String read(String[] keys) {
        String value = null;
        // Stops at the first key whose property is non-null and non-empty; if none qualifies, the
        // last key's value is returned, which may be null or "".
        for (int i = 0; i < keys.length && ((value = System.getProperty(keys[i])) == null || "".equals(value)); i++) {
        }
        return value;
    }

    private static boolean isValidCellData(String mnc, String mcc, String lac, String cid) {
        if (mnc == null || "".equals(mnc) || mcc == null || "".equals(mcc) || lac == null || "".equals(lac) || cid == null || "".equals(cid)) {
            return false;
        }
        return true;
    }

    private static String hexToDecimal(String hex) {
        return String.valueOf(Integer.parseInt(hex, 16));
    }

    /**
     * Only the first value is rotated before the XOR; each value uses its own fixed mask.
     */
    private static int[] decodeCoordinates(int[] raw) {
        int[] decoded = new int[2];
        decoded[0] = PositionNetSearcher.rotateLeft5(raw[0]) ^ 0x196290e8;
        decoded[1] = raw[1] ^ 0x2bc2ef60;
        return decoded;
    }

    private static int rotateLeft5(int value) {
        // The mask keeps only the 5 bits brought down from the top, because >> copies the sign
        // bit; for example, 0x80000000 becomes 0x00000010.
        return value << 5 | value >> 27 & 0x1F;
    }

    private static void logError(Exception exception) {
        exception.toString();
    }
}
