/*
 * Holds one search's result points and hands them back to PoiPool when cleared.
 */
package unnamed;

import java.util.Vector;

public final class SearchResult {
    public String title = "";
    public Vector items;
    public MapItem center;
    public Vector stops;


    public SearchResult() {
        this.center = null;
    }

    /**
     * 释放内存
     */
    public final void clear() {

        // stops and items must be non-null; stops return as named points, items and center as
        // empty ones, and both vectors are emptied.
        for (int j = this.stops.size() - 1; j >= 0; --j) {
            MapItem point = (MapItem) this.stops.elementAt(j);
            PoiPool.recycleNamedPoi(point);
        }
        this.stops.removeAllElements();

        for (int j = this.items.size() - 1; j >= 0; --j) {
            MapItem point = (MapItem) this.items.elementAt(j);
            PoiPool.recycleEmptyPoi(point);
        }
        this.items.removeAllElements();

        PoiPool.recycleEmptyPoi(center);
        this.center = null;
    }

    /**
     * items 和 stops 是否都至少有两项
     * @return boolean
     */
    public final boolean hasEnough() {
        // Both vectors must be non-null here too.
        return this.items.size() >= 2 && this.stops.size() >= 2;
    }
}
