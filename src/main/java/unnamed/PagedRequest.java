/*
 * Runs paged name searches and fills a PagedList with PoiGroup results. requestByName starts at
 * index 0 and asks for a total; the prev and next requests first let the pager move within data it
 * already holds, and only query again, reusing the saved parameter table with a new start index,
 * when it cannot. parseResponse hands the items to the pager along with the start index of the
 * request that produced them, and notifyResult passes the pager to the listener under code 44.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 功能：分页查询请求
 */
public final class PagedRequest extends BaseController {
    private PagedList pager;

    private ResultListener controller;

    private int pageSize = 5;

    private boolean withCount = true;

    private int startIndex;

    /**
     * Parameter table of the last request; network paging reuses it, so a search must have been
     * sent before paging reaches the network.
     */
    private Hashtable requestParams;

    /**
     * True when handleCityStatus reports it; parseResponse then returns without touching the
     * pager.
     */
    public boolean noBusData;

    public PagedRequest(ResultListener controller, PagedList pager) {
        this.controller = controller;
        this.pager = pager;
    }

    public final void requestByName(String name) {
        Hashtable table = new Hashtable();

        DeviceKeys.create();
        table.put("at", DeviceKeys.getTag());
        table.put("k", name);
        AppConfig2.fillParams(table, false);

        sendRequest(table, 0, true);
    }

    public final void requestPrevPage() {
        if (!pager.isOffsetPastPage()) {
            throw new IllegalStateException("不能进行前翻页");
        }

        if (pager.hasPreviousPage()) {
            pager.previousPage();
            notifyResult();
        } else {
            sendRequest(requestParams, pager.offsetOf(pageSize), false);
        }
    }

    public final void requestNextPage() {
        if (!pager.hasMoreItems()) {
            throw new IllegalStateException("不能进行下翻页");
        }

        if (pager.hasNextPage()) {
            pager.nextPage();
            notifyResult();
        } else {
            sendRequest(requestParams, pager.getEndIndex(), false);
        }
    }

    private void sendRequest(Hashtable params,
                             int newStartIndex,
                             boolean withCount) {
        // The same table is updated in place, so i, s and w replace the previous request's values.
        params.put("i",
                   new StringBuffer(String.valueOf(newStartIndex)).toString());
        params.put("s",
                   new StringBuffer(String.valueOf(pageSize)).toString());
        params
                .put("w", withCount ? "1"
                                    : "0");

        // Saved before submitting, so parseResponse reads the reply with this request's start
        // index and count flag.
        this.withCount = withCount;
        this.startIndex = newStartIndex;
        this.requestParams = params;

        connection = SearchManager.startSearch();
        connection.submitRequest(params, this, false);
    }

    public final void notifyResult() {
        controller.onResult(44, pager);
    }

    public final void parseResponse(DataReader dr) throws IOException {
    	noBusData = RouteSearch.handleCityStatus(dr);
    	if (noBusData) {
    		return;
    	}
        int[] coords = dr.readIntRecord();
        int basePx = coords[3];
        int basePy = coords[4];

        int totalSize = dr.readShort();
        // The total is always read to keep the reader aligned, but without a count request the
        // pager's existing total is kept.
        if (withCount == false) {
            totalSize = pager.totalCount;
        }
        int currentCount = dr.readShort();

        Vector items = new Vector();
        for (int i = 0; i < currentCount; i++) {
            items.addElement(readItem(dr, basePx, basePy));
        }

        pager.setItems(items, startIndex, totalSize);
    }

    private static String charset = AppConfig2.getEncoding();

    private static PoiGroup readItem(DataReader dr,
                                           int basePx,
                                           int basePy) throws IOException {
        String name = dr.readString(charset);
        // These fields are read and discarded so the following counts land on the right bytes.
        dr.readByte();
        dr.readInt();
        dr.readString(charset);
        int pointListSize = dr.readShort();
        Vector points = new Vector(pointListSize);
        for (int i = 0; i < pointListSize; i++) {
            points.addElement(dr.readPlace(basePx, basePy));
        }
        int poiListSize = dr.readShort();
        Vector poiList = new Vector(poiListSize);

        for (int i = 0; i < poiListSize; i++) {
            poiList.addElement(dr.readNamedPlace(basePx, basePy, charset));
        }
        MapItem center = dr.readPlace(basePx, basePy);
        PoiGroup groupItem = new PoiGroup();
        groupItem.name = name;
        groupItem.center = center;
        groupItem.items = points;
        groupItem.pois = poiList;
        return groupItem;
    }
}
