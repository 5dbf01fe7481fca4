/*
 * A download task for one map tile, built from the TileLoadException that reported it. describe
 * gives its URL by splitting x and y into tens and units; for example, x=123, y=45, z=7 gives the
 * base address plus 7/12_4/3_5.png.
 */
package unnamed;

/**
 * 下载一个地图瓦片的任务。
 */
public final class TileKey extends Priority {
    public int tileX;
    public int tileY;
    public int zoomLevel;
    /** 0：覆盖存储；其他：追加到已有数据 */
    public int kind;

    /**
     * kind is left at 0, and the exception's dataLength is not copied.
     */
    public TileKey(TileLoadException e) {
        tileX = e.x;
        tileY = e.y;
        zoomLevel = e.zoom;
    }

    /**
     * @return 瓦片地址：z/(x/10)_(y/10)/(x%10)_(y%10).png
     */
    public static String buildPath(int x, int y, int z) {
        return new StringBuffer(AppConfig.getDownloadBaseUrl()).append(z).append('/')
                .append(x / 10).append('_').append(y / 10).append('/')
                .append(x % 10).append('_').append(y % 10).append(".png").toString();
    }

    public final String describe() {
        return buildPath(tileX, tileY, zoomLevel);
    }
}
