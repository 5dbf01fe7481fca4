/*
 * An IOException carrying the x, y and zoom of a tile to fetch, with a message such as "tile
 * 7/12_4".
 */
package unnamed;

import java.io.IOException;

/**
 * 本地没有可用瓦片时抛出，携带要下载的瓦片坐标。
 */
public final class TileLoadException extends IOException {
    public int x;
    public int y;
    public int zoom;
    /** 本地已有的字节数 */
    public int dataLength;

    public TileLoadException(int x, int y, int zoom) {
        super("tile " + zoom + "/" + x + "_" + y);
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }
}
