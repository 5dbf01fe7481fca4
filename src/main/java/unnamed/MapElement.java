/*
 * Base for elements drawn on a MapView, anchored by left edge baseX and bottom edge maxY; posY is
 * derived as maxY minus height both at construction and in setMaxY, and toLocal measures from that
 * top-left corner.
 */
package unnamed;

/**
 * 地图元素模型.
 * 提供了在地图上定义一种可视化地图元素的方式。
 *
 */
public abstract class MapElement {

    /*=========================================================
        传入的参数
     ========================================================*/
    public MapView map;
    public int width;
    public int height;
    public boolean selected;
    public boolean visible = true;
    //元素在地图上的绘制位置
    public int posX;
    public int posY;
    public int maxY;
    //地图元素左边X值
    public int baseX;

    public MapElement(MapView map, int width, int height, int baseX, int maxY) {
        this.width = width;
        this.height = height;
        this.maxY = maxY;
        this.baseX = baseX;
        this.posX = baseX;
        // With maxY 100 and height 30, posY is 70.
        this.posY = maxY - height;
        this.map = map;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /*=========================================================
        业务方法
     ========================================================*/
    /**
     * 从地图坐标系X,Y到地图元素局部绘图坐标系。
     * 局部坐标系的原点位于地图坐标(baseX, maxY-height)。
     * @param absX
     * @param absY
     * @return 局部坐标{x, y}
     */
    public final int[] toLocal(int absX, int absY) {
        // Uses baseX rather than posX; with baseX 10, maxY 100 and height 30, point (15, 80) maps
        // to (5, 10).
        return new int[]{absX - baseX, absY - (maxY - height)};
    }

    public final void setMaxY(int maxY) {
        this.maxY = maxY;
        this.posY = maxY - height;
    }
}
