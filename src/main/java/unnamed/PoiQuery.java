/*
 * Runs nearby searches through a single shared instance. bind attaches the PageNavigator, and
 * requestPage builds parameters and submits them with this object as callback. parseResponse
 * decodes the reply into results and total, and notifyResult tells the navigator to refresh. The
 * withCount passed to requestPage must stay unchanged until its response is parsed, because it
 * decides whether a count precedes the items.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 功能：周边查询请求（at=s），结果交给 PageNavigator
 */
public final class PoiQuery extends BaseController {
    /**
     * Starts as PageNavigator.EMPTY_LIST and is replaced wholesale by each parsed response.
     */
    public Vector results = PageNavigator.EMPTY_LIST;

    /** 查询半径，米 */
    public int searchRadius = 3000;

    /**
     * Updated only for responses requested with a count; otherwise the previous total remains.
     */
    private int total;

    private boolean withCount = true;

    private PageNavigator navigator;

    private static PoiQuery instance = new PoiQuery();

    private PoiQuery() {
    }

    public static PoiQuery bind(PageNavigator navigator) {
        instance.navigator = navigator;
        return instance;
    }

    public final int getTotal() {
        return total;
    }

    public final void requestPage(String key, int type, String centerName, String x, String y,
                                  int index, int pageSize, boolean withCount, boolean positionMode) {
        Hashtable params = buildParams(key, type, centerName, x, y, index, pageSize, withCount);
        // Stored so parseResponse reads the layout that was requested.
        this.withCount = withCount;
        connection = SearchManager.startSearch();
        connection.submitRequest(params, this, positionMode);
    }

    public final Hashtable buildParams(String key, int type, String centerName, String x, String y,
                                       int index, int pageSize, boolean withCount) {
        Hashtable table = new Hashtable(12);
        ProfileKeys.create();
        table.put("at", ProfileKeys.getTag());
        table.put("t", String.valueOf(type));
        table.put("r", String.valueOf(searchRadius));
        table.put("i", String.valueOf(index));
        table.put("s", String.valueOf(pageSize));
        table.put("x", x);
        table.put("y", y);
        // w is "1" or an empty string and is always present in the table.
        table.put("w", withCount ? "1" : "");
        table.put("cn", centerName);
        table.put("k", key);
        // AppConfig2 adds its parameters last, so any key it puts replaces one set above.
        AppConfig2.fillParams(table, false);
        return table;
    }

    public final void parseResponse(DataReader dr) throws IOException {
        Object[] rs = decodeResults(dr, true, withCount);
        results = (Vector) rs[0];
        if (withCount) {
            total = ((Integer) rs[1]).intValue();
        }
    }

    public final void notifyResult() {
        navigator.refreshNearby();
    }

    /**
     * [short 总数（withCount 时）]，short n，n 个 readFullPlace。
     * @return {Vector 结果, Integer 总数（无总数时为 -1）}
     */
    public static Object[] decodeResults(DataReader dr, boolean unused, boolean withCount) throws IOException {
        int count = -1;
        if (withCount) {
            // Example: bytes 00 0A 00 02 with withCount give total 10 and two places; without
            // withCount, the first short is the item count and the total comes back as -1.
            count = dr.readShort();
        }
        int n = dr.readShort();
        Vector items = new Vector(n);
        for (int i = 0; i < n; i++) {
            items.addElement(dr.readFullPlace(AppConfig2.getEncoding()));
        }
        return new Object[] { items, new Integer(count) };
    }
}
