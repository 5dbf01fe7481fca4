/*
 * Groups map points for display, tracks which entry in pois is selected, and returns all its
 * MapItem objects to PoiPool when the group is discarded. selectedIndex is checked only against
 * pois; out-of-range values, including the -1 set by clearSelection, make currentPoint return
 * null.
 */
package unnamed;

import java.util.Vector;

/**
 * poi 分组
 */
public final class PoiGroup {
    public String name;
    /**
     * Both lists start as the shared PagedList.emptyList, so releaseAll on a fresh group recycles
     * only center.
     */
    public Vector items = PagedList.emptyList;
    public Vector pois = PagedList.emptyList;
    public MapItem center;
    public int selectedIndex = 0; // 被选中的点的下标


    /**
     * 取得被选中的点。
     * @return 被选中的点，没有时为null
     */
    public final MapItem currentPoint() {
        if (selectedIndex < 0 || selectedIndex >= pois.size()) {
            return null;
        }

        return (MapItem) pois.elementAt(selectedIndex);
    }

    /**
     * 清除选中标记
     */
    public final void clearSelection() {
        selectedIndex = -1;
    }

    /**
     * 被选中的点是否既不是第一个也不是最后一个
     */
    public final boolean hasNextSelection() {
        // With five pois this is true for indices 1 to 3 and false for 0, 4 and -1.
        return selectedIndex > 0 && selectedIndex < pois.size() - 1;
    }


    /**
     * 回收所有的items、pois、center数据
     */
    public final void releaseAll() {
        for (int i = 0; i < items.size(); ++i) {
            MapItem item = (MapItem) items.elementAt(i);
            PoiPool.recycleEmptyPoi(item);
        }
        for (int i = 0; i < pois.size(); ++i) {
            MapItem item = (MapItem) pois.elementAt(i);
            PoiPool.recycleNamedPoi(item);
        }
        PoiPool.recycleEmptyPoi(center);
    }
}
