package unnamed;

import java.util.Vector;

public final class SearchResult {
    public String keyword = "";
    public Vector items;
    public MapItem current;
    public Vector history;


    public SearchResult() {
        this.current = null;
    }

    /**
     * 释放内存
     */
    public final void clear() {

        for (int j = this.history.size() - 1; j >= 0; --j) {
            MapItem point = (MapItem) this.history.elementAt(j);
            PoiPool.recycleNamedPoi(point);
        }
        this.history.removeAllElements();

        for (int j = this.items.size() - 1; j >= 0; --j) {
            MapItem point = (MapItem) this.items.elementAt(j);
            PoiPool.recycleEmptyPoi(point);
        }
        this.items.removeAllElements();

        PoiPool.recycleEmptyPoi(current);
        this.current = null;
    }

    /**
     * items 和 history 是否都至少有两项
     * @return boolean
     */
    public final boolean hasEnough() {
        return this.items.size() >= 2 && this.history.size() >= 2;
    }
}
