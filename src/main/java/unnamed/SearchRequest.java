/*
 * Sends keyword searches from one shared instance and keeps the latest item list and total for the
 * PageLoader, which getInstance rebinds on every call and notifyResult refreshes. The prov flag
 * picks both the parameters added by fillParams and the reply format: LZW-compressed replies are
 * decoded here, and others go to PoiQuery.decodeResults.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 功能：查询请求
 */
public final class SearchRequest extends BaseController {
    public Vector items = PageNavigator.EMPTY_LIST;

    public int total;

    private boolean withCount = true;

    private boolean compressed;

    private PageLoader loader;

    /** 上一次查询所使用的城市代码，初始为-100*/
    private int lastCityCode = -100;

    private static SearchRequest instance = new SearchRequest();

    private SearchRequest() {
    }

    public static SearchRequest getInstance(PageLoader loader) {
        instance.loader = loader;
        return instance;
    }

    public final void clearItems() {
        total = 0;
        // Each MapItem goes back to PoiPool before the list is replaced by the shared empty list.
        for (int i = items.size() - 1; i >= 0; i--) {
            MapItem full = (MapItem) items.elementAt(i);
            PoiPool.recycleFullPoi(full);
        }
        items = PageNavigator.EMPTY_LIST;
    }

    /**
     * @param useLastCity 使用上一次查询使用的城市代码，而不是使用本次的城市代码
     */
    public final void search(String key, boolean prov, int index, int pageSize, boolean withCount, boolean useLastCity) throws IOException {
        Hashtable params = buildParams(key, prov, index, pageSize, withCount);
        // The city code is only handled for non-prov searches: useLastCity sends the remembered
        // code, which is -100 if no earlier search stored one; otherwise the current code is
        // remembered for later.
        if (!prov) {
            if (useLastCity) {
                AppConfig2.putCityCode(params, lastCityCode);
            } else {
                lastCityCode = AppConfig2.getCityCode();
            }
        }
        compressed = prov;

        connection = SearchManager.startSearch();
        connection.submitRequest(params, this, false);
    }

    private Hashtable buildParams(String key,
                                        boolean prov,
                                        int index,
                                        int pageSize,
                                        boolean withCount) {
        Hashtable table = new Hashtable(5);
        table.put("k", key);

        ClientKeys.create();
        table.put("at", ClientKeys.getTag());

        table.put("i",
                  new StringBuffer(String.valueOf(index)).toString());
        table
                .put("s",
                     new StringBuffer(String.valueOf(pageSize)).toString());

        // w is 1 when a total is wanted and empty otherwise; withCount is kept so the reply parser
        // knows whether the reply's total is used.
        if (withCount) {
            table.put("w", "1");
        } else {
            table.put("w", "");
        }
        this.withCount = withCount;

        AppConfig2.fillParams(table, prov);
        return table;
    }

    public final void notifyResult() {
        loader.refresh();
    }

    public final void parseResponse(DataReader dr) throws IOException {
        if (compressed) {
            parseCompressed(dr);
        } else {
            Object[] rs = PoiQuery.decodeResults(dr, true, withCount);
            items = (Vector) rs[0];
            total = ((Integer) rs[1]).intValue();

        }
    }

    private void parseCompressed(DataReader dr) throws IOException {
        // The compressed part runs from the reader's current position to the end of its data
        // array.
        byte[] out = LzwDecompressor.decompressBytes(dr.data,
                                                         dr.pos);
        DataReader decr = new DataReader(0, out);

        /* 跳过开头的(2+2+2)个字节 */
        decr.skip(2 + 2 + 2);

        // After the six skipped bytes come the total and the item count, two bytes each; without a
        // count request the total is skipped and the old value stays.
        if (withCount) {
            total = decr.readShort();
        } else {
            decr.skip(2);
        }

        int count = decr.readShort();

        Vector results = new Vector(count);
        for (int i = 0; i < count; i++) {
            results.addElement(decr.readFullPlace(AppConfig2.getEncoding()));
        }

        items = results;
    }
}
