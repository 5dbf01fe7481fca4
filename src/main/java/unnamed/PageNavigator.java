package unnamed;

import java.util.Vector;

/**
 * 搜索结果模型：关键字查询、周边查询、基站定位的结果分页、序号与选中状态
 */
public final class PageNavigator {

    public static final Vector EMPTY_LIST = PagedList.emptyList;

    /** 每页显示的结果数（地图上的序号标记为1..9） */
    private static final int PAGE_SIZE = 9;

    /** 每次联网取回的页数 */
    private static final int PAGES_PER_REQUEST = 1;

    /** 周边查询的分类及其分类代码（参数t） */
    private static final String[] CLASSIFICATION_NAMES = {
        "不限", "餐饮", "宾馆", "购物", "休闲娱乐", "交通", "银行", "医院", "生活服务", "旅游景点"
    };
    private static final int[] CLASSIFICATION_CODES = {
        0, 10000000, 20000000, 30000000, 40000000, 50000000, 60000000, 70000000, 80000000, 90000000
    };

    private static final int NONE = 0;
    private static final int KEYWORD = 1;
    private static final int NEARBY = 2;
    private static final int POSITION = 3;

    private static PageNavigator shared;

    /** 当前页第一条结果的序号 */
    public final int firstSequence = 1;

    /** 当前结果是否来自周边查询 */
    public boolean nearby;

    /** 周边查询的中心点（本模型的拷贝），关键字查询时为null */
    public MapItem anchor;

    private ResultListener listener;
    private PageLoader loader;
    private PagedList pager = new PagedList(PAGE_SIZE);
    /** 联网取回的结果及其来源 */
    private Vector block = EMPTY_LIST;
    private int source = NONE;
    private Vector display = EMPTY_LIST;
    private MapItem selection;
    private boolean ready = true;

    private String keyword;
    private boolean nationwide;
    private int classification;
    private int pendingOffset;
    private boolean paging;
    private boolean backwards;
    /** 是否在等本模型发出的请求的回复 */
    private boolean waiting;
    /** 请求发出时来源中的结果 */
    private Vector sent;

    private PageNavigator(ResultListener listener) {
        this.listener = listener;
        this.loader = PageLoader.wrap(this);
    }

    public static PageNavigator create(ResultListener listener) {
        return new PageNavigator(listener);
    }

    /** 共用的模型，结果发给listener */
    public static PageNavigator forHandler(ResultListener listener) {
        if (shared == null) {
            shared = new PageNavigator(listener);
        }
        // The shared model keeps only the latest listener, so results go to whoever called
        // forHandler last.
        shared.listener = listener;
        return shared;
    }

    public static int getPagesPerRequest() {
        return PAGES_PER_REQUEST;
    }

    public static int getPageSize() {
        return PAGE_SIZE;
    }

    public final String[] getClassificationNames() {
        return CLASSIFICATION_NAMES;
    }

    /** 出现读写错误后搜索功能关闭 */
    public final boolean isReady() {
        return ready;
    }

    /** 关键字查询，nationwide为true时全国查询；旧结果保留到新结果到达 */
    public final void search(String keyword, boolean nationwide) {
        clearSelection();
        releaseAnchor();
        nearby = false;
        this.keyword = keyword;
        this.nationwide = nationwide;
        pageChanged();
        request(0, false);
    }

    /** 以anchor为中心的周边查询，classification为getClassificationNames()的下标 */
    public final void searchAround(String keyword, int classification, MapItem anchor) {
        if (anchor == null) {
            throw new IllegalArgumentException("anchor不能为空！");
        }
        if (classification < 0 || classification >= CLASSIFICATION_NAMES.length) {
            throw new IllegalArgumentException(new StringBuffer("classificationIndex=").
                    append(classification).append("超出范围").toString());
        }
        // anchor可能是即将回收的结果，先拷贝
        MapItem center = PoiPool.obtainNamedPoi();
        center.copyFrom(anchor);
        // -1 marks the centre point in the display list; page results are numbered from
        // firstSequence.
        center.subIndex = -1;
        center.selected = false;
        clearSelection();
        releaseAnchor();
        this.anchor = center;
        nearby = true;
        this.keyword = keyword;
        this.classification = classification;
        pageChanged();
        request(0, false);
    }

    /** 基站定位，结果由notifyHome()送回 */
    public final boolean requestCellLocation() {
        waiting = PositionNetSearcher.withCallback(this).search();
        return waiting;
    }

    private void request(int start, boolean paging) {
        pendingOffset = start;
        this.paging = paging;
        // 9 × 1 = 9 results per request.
        int size = PAGE_SIZE * PAGES_PER_REQUEST;
        // 新的请求取代还没结束的请求
        if (!SearchManager.isIdle() && SearchManager.isNetworkAllowed()) {
            SearchManager.cancelSearch();
        }
        waiting = true;
        try {
            if (nearby) {
                PoiQuery q = PoiQuery.bind(this);
                // The vector the source currently holds is remembered; loaded compares by identity
                // to see whether new results arrived.
                sent = q.results;
                q.requestPage(keyword, CLASSIFICATION_CODES[classification], anchor.getName(),
                        String.valueOf(anchor.latitude), String.valueOf(anchor.longitude), start, size, true, false);
            } else {
                SearchRequest r = SearchRequest.getInstance(loader);
                sent = r.items;
                r.search(keyword, nationwide, start, size, true, paging);
            }
        } catch (RuntimeException e) {
            waiting = false;
            throw e;
        } catch (Exception e) {
            waiting = false;
            Log.debug("PageNavigator.request()", e);
            ready = false;
            listener.onResult(5, null);
        }
    }

    /** SearchRequest结束（经PageLoader.refresh()），发(38, 总数) */
    public final void notifyKeyword() {
        // Replies to requests this model did not send, or sent after resetState, are ignored.
        if (!waiting) {
            return;
        }
        SearchRequest r = SearchRequest.getInstance(loader);
        loaded(r.items, r.total, KEYWORD);
        listener.onResult(38, new Integer(pager.totalCount));
    }

    /** PoiQuery结束，发(36, 总数) */
    public final void refreshNearby() {
        if (!waiting) {
            return;
        }
        PoiQuery q = PoiQuery.bind(this);
        loaded(q.results, q.getTotal(), NEARBY);
        listener.onResult(36, new Integer(pager.totalCount));
    }

    /** PositionNetSearcher结束：结果为"我的位置"，序号1，发(74, 个数) */
    public final void notifyHome() {
        if (!waiting) {
            return;
        }
        PositionNetSearcher p = PositionNetSearcher.withCallback(this);
        Vector items = p.results;
        // The source is detached from the vector before it is taken over, so releaseBlock later
        // recycles it without the source still pointing at it.
        p.results = EMPTY_LIST;
        resetState();
        pendingOffset = 0;
        paging = false;
        sent = null;
        loaded(items, items.size(), POSITION);
        listener.onResult(74, new Integer(items.size()));
    }

    /** 本模型请求的回复：换上新结果；出错（来源中的结果没变）时新查询清空、翻页保留当前页 */
    private void loaded(Vector items, int total, int from) {
        boolean back = backwards;
        waiting = false;
        backwards = false;
        // The same vector means the source did not replace its results. A new query shows nothing,
        // while a failed page turn keeps the current page.
        if (items == sent) {
            if (!paging) {
                clearSelection();
                pager.reset();
                releaseBlock();
                pageChanged();
            }
            return;
        }
        clearSelection();
        releaseBlock();
        block = items;
        source = from;
        if (items.size() == 0) {
            // An empty reply forces total to 0 so the pager reports no further pages.
            total = 0;
        }
        pager.setItems(items, pendingOffset, total);
        // 向前翻页取回的数据显示最后一页
        while (back && pager.hasNextPage()) {
            pager.nextPage();
        }
        pageChanged();
    }

    /** 当前页结果编号，重建显示列表 */
    private void pageChanged() {
        Vector page = pager.getPageItems();
        // Numbers the current page from 1 up, matching the map markers and digit keys.
        for (int i = 0; i < page.size(); i++) {
            ((MapItem) page.elementAt(i)).subIndex = firstSequence + i;
        }
        if (anchor == null) {
            display = page;
        } else {
            display = new Vector(page.size() + 1);
            display.addElement(anchor);
            for (int i = 0; i < page.size(); i++) {
                display.addElement(page.elementAt(i));
            }
        }
    }

    /** 释放全部结果和中心点 */
    public final void resetState() {
        waiting = false;
        backwards = false;
        clearSelection();
        pager.reset();
        releaseBlock();
        releaseAnchor();
        nearby = false;
        display = EMPTY_LIST;
    }

    private void releaseAnchor() {
        if (anchor != null) {
            PoiPool.recycleNamedPoi(anchor);
            anchor = null;
        }
    }

    /** 回收结果，来源还指着它时一并清掉 */
    private void releaseBlock() {
        // A keyword block still owned by SearchRequest is cleared through it. Otherwise the items
        // are recycled here, and a nearby source still holding the block is pointed at the empty
        // list so it does not reuse recycled items.
        if (source == KEYWORD) {
            SearchRequest r = SearchRequest.getInstance(loader);
            if (r.items == block) {
                r.clearItems();
            } else {
                recycle(block);
            }
        } else if (source == NEARBY) {
            recycle(block);
            PoiQuery q = PoiQuery.bind(this);
            if (q.results == block) {
                q.results = EMPTY_LIST;
            }
        } else if (source == POSITION) {
            recycle(block);
        }
        block = EMPTY_LIST;
        source = NONE;
    }

    private static void recycle(Vector items) {
        for (int i = items.size() - 1; i >= 0; i--) {
            PoiPool.recycleFullPoi((MapItem) items.elementAt(i));
        }
    }

    /** 当前页的结果（不含中心点） */
    public final Vector currentPageItems() {
        return pager.getPageItems();
    }

    /** 地图与列表显示的点：周边查询时第一个是中心点（序号-1） */
    public final Vector getDisplayItems() {
        return display;
    }

    public final boolean isIndexInPage(int sequence) {
        return sequence >= firstSequence && sequence < firstSequence + currentPageItems().size();
    }

    public final MapItem getItem(int sequence) {
        if (!isIndexInPage(sequence)) {
            throw new IllegalArgumentException(new StringBuffer("序号").append(sequence).
                    append("不在当前页内").toString());
        }
        return (MapItem) currentPageItems().elementAt(sequence - firstSequence);
    }

    /** 序号对应的结果在已取回数据中的下标 */
    public final int toListIndex(int sequence) {
        if (sequence < 0) {
            throw new IllegalArgumentException("序号不能小于0");
        }
        if (currentPageItems().size() == 0) {
            throw new IllegalStateException("没有结果");
        }
        // Returns -1 if the item is not found in the fetched block.
        return block.indexOf(getItem(sequence));
    }

    public final void selectItem(int sequence) {
        MapItem item = getItem(sequence);
        clearSelection();
        item.selected = true;
        selection = item;
    }

    public final MapItem getSelectedItem() {
        return selection;
    }

    public final void clearSelection() {
        if (selection != null) {
            selection.selected = false;
            selection = null;
        }
    }

    /** 全部结果中还有下一页 */
    public final boolean hasNextPage() {
        return pager.hasMoreItems();
    }

    public final boolean hasPreviousPage() {
        return pager.isOffsetPastPage();
    }

    public final boolean isNextPageLoaded() {
        return pager.hasNextPage();
    }

    public final boolean isPreviousPageLoaded() {
        return pager.hasPreviousPage();
    }

    /** 下一页：已取回时直接翻页并通知，否则联网取 */
    public final void nextPage() {
        // Callers must check hasNextPage first. When the page is not fetched yet, the request
        // starts right after the current fetched range.
        if (!hasNextPage()) {
            throw new IllegalStateException("没有下一页");
        }
        if (isNextPageLoaded()) {
            pager.nextPage();
            pageChanged();
            notifyPage();
            return;
        }
        request(pager.getEndIndex(), true);
    }

    public final void previousPage() {
        if (!hasPreviousPage()) {
            throw new IllegalStateException("没有上一页");
        }
        if (isPreviousPageLoaded()) {
            pager.previousPage();
            pageChanged();
            notifyPage();
            return;
        }
        int start = pager.offsetOf(PAGE_SIZE * PAGES_PER_REQUEST);
        // Clamped to 0 so a backward fetch near the start asks from the first result.
        if (start < 0) {
            start = 0;
        }
        backwards = true;
        request(start, true);
    }

    private void notifyPage() {
        listener.onResult(nearby ? 36 : 38, new Integer(pager.totalCount));
    }

    /** 能显示中心点（或第一条结果）周围全部结果的缩放级别 */
    public final int getZoom() {
        MapViewport view = MapViewport.getInstance();
        Vector points = getDisplayItems();
        // Without a located first point or a measured view, the current zoom is kept.
        if (points.size() == 0 || view.viewWidth <= 0 || !((MapItem) points.elementAt(0)).hasLocation()) {
            return view.zoom;
        }
        MapItem focus = (MapItem) points.elementAt(0);
        int max = view.maxZoom;
        int fx = TileMath.lonToPixelX(focus.latitude, max);
        int fy = TileMath.latToPixelY(focus.longitude, max);
        int dx = 0;
        int dy = 0;
        for (int i = 1; i < points.size(); i++) {
            MapItem p = (MapItem) points.elementAt(i);
            if (p.hasLocation()) {
                dx = Math.max(dx, Math.abs(TileMath.lonToPixelX(p.latitude, max) - fx));
                dy = Math.max(dy, Math.abs(TileMath.latToPixelY(p.longitude, max) - fy));
            }
        }
        // 最近到14级（同"我的位置"），18像素边距
        int zoom = Math.min(14, max);
        // Each level down halves pixel distances. Example: max 17, dx = 2000 px and viewWidth 240
        // give a limit of 102. Level 14 gives 250, level 13 gives 125, level 12 gives 62, which
        // fits, so the result is 12. Zoom 0 is the floor.
        while (zoom > 0 && ((dx >> (max - zoom)) > view.viewWidth / 2 - 18
                || (dy >> (max - zoom)) > view.viewHeight / 2 - 18)) {
            zoom--;
        }
        return zoom;
    }

    /** 列表标题，如"(1-9) 共 N条" */
    public final String toString() {
        return pager.toString();
    }
}
