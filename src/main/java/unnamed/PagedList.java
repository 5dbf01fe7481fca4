/*
 * Pages through a Vector that holds one window of a larger result set. offset is where the window
 * starts in the full set, and totalCount is the size of the full set. pageStart is the first index
 * of the current page inside the window, and page navigation moves only pageStart. The current
 * page is cached in pageView, with emptyList used as the "not computed" marker, so each change to
 * items or pageStart resets pageView to it.
 */
package unnamed;

import java.util.Vector;

/**
 * 对一组数据进行分页管理
 */
public final class PagedList {

    /**
     * Shared by all instances, both as the empty default and as the cache marker, and compared by
     * identity.
     */
    public static final Vector emptyList = new Vector(0);

    private Vector items = emptyList;
    //当前页数据的缓存
    private Vector pageView = emptyList;
    private int pageSize = 1;
    private int offset;
    private int pageStart;
    //该数据共有totalCount条数据
    public int totalCount;
    private int selectedIndex = -1;

    public PagedList(int pageSize) {
        setPageSize(pageSize);
    }

    /**
     * @return 形如"(1-10) 共 N条"的描述，没有数据时为空串
     */
    public final String toString() {
        // With offset 20, pageStart 10 and a 10-item page this gives "(31-40) 共 N条".
        if (totalCount == 0 || items.size() == 0) {
            return "";
        }
        int itemIndex = pageStart;
        int from = offset + itemIndex + 1;
        int to = offset + itemIndex + getPageItems().size();
        return new StringBuffer("(").append(from).append("-").
                append(to).append( ") 共 ").append(totalCount).
                append("条").toString();
    }

    public final boolean hasMoreItems() {
        // Compares the total page count with the page that holds the current global position. With
        // totalCount 25, size 10, offset 10 and pageStart 0 it computes 3 > 2, so the result is
        // true.
        if ((int) Math.ceil((double) totalCount / pageSize) > (int) Math.ceil(((double) offset + pageStart + 1.0) / pageSize)) {
            return true;
        }
        return false;
    }

    public final boolean hasNextPage() {
        // Looks only at the local window. With 15 items and size 10 it computes 2 > 1 at pageStart
        // 0, which is true, and 2 > 2 at pageStart 10, which is false.
        if ((int) Math.ceil((double) items.size() / pageSize) > (int) Math.ceil((pageStart + 1.0) / pageSize)) {
            return true;
        }
        return false;
    }

    /**
     * 
     * @return offset与pageStart之和不小于一页大小时为true
     */
    public final boolean isOffsetPastPage() {
        if (pageStart + offset >= pageSize) {
            return true;
        }
        return false;
    }

    public final boolean hasPreviousPage() {
        if (pageStart >= pageSize) {
            return true;
        }
        return false;
    }

    public final void setPageSize(int pageSize) {
        if (pageSize <= 0) {
            throw new IllegalArgumentException(
                    ((new StringBuffer("pageSize=")).append(pageSize).append(".应当>0.").toString()));
        }

        this.pageSize = pageSize;
    }

    public final void setItems(Vector items, int offset, int totalCount) {
        this.items = items;
        this.pageView = emptyList;
        this.offset = offset;
        this.pageStart = 0;
        // A negative totalCount keeps the previous total.
        if (totalCount >= 0) {
            this.totalCount = totalCount;
        }
    }
    
    public final void previousPage(){
        if (!hasPreviousPage()) {
            throw new IllegalStateException("本地没有上一页，不能前翻页");
        }
        this.pageStart -= pageSize;
        pageView = emptyList;
    }
    
    public final void nextPage(){
        if (!hasNextPage()) {
            throw new IllegalStateException("本地没有下一页，不能后翻页");
        }
        this.pageStart += pageSize;
        this.pageView = emptyList;
    }

    /**
     * 获取一页数据，size可能比pageSize小！
     * 如果从pageStart起没有足够的数据，
     * 那么剩余多少都返回多少。
     */
    public final Vector getPageItems() {
        // Because computePageItems returns emptyList itself when there is no data, an empty page
        // is recomputed on every call.
        if (pageView == emptyList) {
            pageView = computePageItems();
        }
        return pageView;
    }

    private Vector computePageItems() {

        if (totalCount == 0 || items.size() == 0) {
            return emptyList;
        }

        int size = pageSize;
        int fromIndex = pageStart;
        //如果pageStart处于数据的中间，那么提供pageSize个数据。
        //如果pageStart处于数据的末尾，那么提供fromIndex到items.size()-1之间的数据。
        int toIndex = (hasNextPage()
                ? fromIndex + size - 1
                : items.size() - 1);
        Vector pageList = new Vector(toIndex - fromIndex + 1);
        for (int i = fromIndex; i <= toIndex; i++) {
            pageList.addElement(items.elementAt(i));
        }

        return pageList;
    }

    public final int getEndIndex() {
        return offset + items.size();
    }

    public final int offsetOf(int start) {
        return offset - start;
    }

    public final Object getSelected() {
        if (selectedIndex == -1) {
            return null;
        } else {
            return items.elementAt(selectedIndex);
        }
    }

    /**
     * 设置当前选中的元素
     * @param index 在当前页中的下标
     */
    public final void select(int index) {

        if (index < 0) {
            throw new IllegalArgumentException((new StringBuffer("index=")).
                    append(index).append("不应当小于0").
                    toString());
        }

        if (index >= pageSize) {
            throw new IllegalArgumentException((new StringBuffer("index=")).
                    append(index).append("不应当大于一页容纳的数目").
                    append(pageSize).append(" - 1").
                    toString());
        }

        // Stored relative to items rather than to the page, so getSelected still returns the same
        // element after paging.
        selectedIndex = (pageStart + index);
    }

    public final void releaseItems() {

        //对所有PoiGroup调用releaseAll
        for (int i = 0; i < items.size(); i++) {

            Object o = items.elementAt(i);

            // Elements that are not PoiGroup are left alone, and the Vector itself is not cleared.
            if (o instanceof PoiGroup) {
                ((PoiGroup) o).releaseAll();
            }

        }

    }

    /**
     * Unlike setItems, this also zeroes totalCount and clears the selection.
     */
    public final void reset() {
        items = emptyList;
        pageView = emptyList;
        offset = 0;
        pageStart = 0;
        totalCount = 0;
        selectedIndex = -1;
    }
}
