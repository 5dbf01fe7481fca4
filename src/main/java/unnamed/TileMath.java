/*
 * Static Web Mercator conversions between longitude/latitude, world pixels and tile numbers. At
 * zoom z the world is 128 << z pixels, or 1 << z tiles, wide. The vertical axis in both units goes
 * through mercatorY and inverseMercatorY. Tile functions check zoom and range and throw
 * IllegalArgumentException, while pixel functions do no checks. The scale helpers divide lengths
 * by the ground meters per pixel at a latitude.
 */
package unnamed;

/**
 * 墨卡托投影的坐标换算：经纬度、像素（每瓦片128像素）、瓦片编号和比例尺。
 */
public final class TileMath {
    private static final int TILE_SIZE = 128;
    private static final int MAX_ZOOM = 23;
    private static final float MAX_LAT = 85.05f;
    /** 赤道周长（米） */
    private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137;

    private TileMath() {
    }

    public static int getTileSize() {
        return TILE_SIZE;
    }

    public static int getMaxZoom() {
        return MAX_ZOOM;
    }

    public static boolean isValidCoordinate(float lon, float lat) {
        return lon >= -180f && lon <= 180f && lat >= -MAX_LAT && lat <= MAX_LAT;
    }

    public static int lonToPixelX(float lon, int z) {
        // For example, lon 0 at z=0 gives 180/360*128 = 64, the middle of the single tile.
        return (int) ((lon + 180f) / 360f * (float) (TILE_SIZE << z));
    }

    public static int latToPixelY(float lat, int z) {
        return (int) (mercatorY(lat) * (float) (TILE_SIZE << z));
    }

    public static float pixelXToLon(int x, int z) {
        return (float) x / (float) (TILE_SIZE << z) * 360f - 180f;
    }

    public static float pixelYToLat(int y, int z) {
        return inverseMercatorY((double) y / (double) (TILE_SIZE << z));
    }

    public static int lonToTileX(float lon, int z) {
        checkZoom(z);
        if (!(lon >= -180f && lon <= 180f)) {
            throw new IllegalArgumentException("经度应当在-180到180之间: " + lon);
        }
        // lon 180 yields 1 << z, which checkTile also accepts as the far edge.
        return (int) ((lon + 180f) / 360f * (float) (1 << z));
    }

    public static int latToTileY(float lat, int z) {
        checkZoom(z);
        if (!(lat >= -MAX_LAT && lat <= MAX_LAT)) {
            throw new IllegalArgumentException("纬度应当在-85.05到85.05之间: " + lat);
        }
        // The cast truncates, which acts as floor because values here are not negative.
        return (int) (mercatorY(lat) * (float) (1 << z));
    }

    /**
     * @return 瓦片西北角的经度
     */
    public static float tileXToLon(int tileX, int z) {
        // tileX equal to 1 << z returns 180, the east edge.
        checkTile(tileX, z);
        return (float) tileX / (float) (1 << z) * 360f - 180f;
    }

    /**
     * @return 瓦片西北角的纬度
     */
    public static float tileYToLat(int tileY, int z) {
        checkTile(tileY, z);
        // tileY 0 gives about 85.05, the north edge.
        return inverseMercatorY((double) tileY / (double) (1 << z));
    }

    /**
     * 比例尺
     * @return {长度（米，1-2-5序列中不短于30像素的最小值）, 像素数}
     */
    public static int[] getGridScale(float lat, int z) {
        double metersPerPixel = metersPerPixel(lat, z);
        int meters = 1;
        int step = 0;
        // Candidates run 1, 2, 5, 10, 20, 50, 100 and so on. At the equator at z=0, one pixel is
        // about 313086 m, so 5,000,000 m is only 16 pixels and the result is {10000000, 32}.
        while (meters / metersPerPixel < 30) {
            if (step % 3 == 1) {
                meters = meters / 2 * 5;
            } else {
                meters *= 2;
            }
            step++;
        }
        return new int[] { meters, MathUtil.round(meters / metersPerPixel) };
    }

    public static int metersToPixels(float lat, int meters, int z) {
        return MathUtil.round(meters / metersPerPixel(lat, z));
    }

    private static double metersPerPixel(float lat, int z) {
        // Ground width of one pixel, which shrinks with cos(lat) away from the equator.
        return Math.cos(lat * Math.PI / 180.0) * EARTH_CIRCUMFERENCE / (double) (TILE_SIZE << z);
    }

    /** 纬度在世界图上的相对位置（0为北端，1为南端） */
    private static float mercatorY(float lat) {
        double phi = lat * Math.PI / 180.0;
        // ln(tan φ + sec φ) is the Mercator y, scaled so the equator maps to 0.5: lat 0 gives
        // ln(1) = 0, and (1 - 0)/2 = 0.5.
        return (float) ((1 - MathUtil.ln(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2);
    }

    /** lat = asin(tanh(π(1-2y))) */
    private static float inverseMercatorY(double y) {
        // (e-1)/(e+1) equals tanh(π(1-2y)); y = 0.5 gives e = 1 and latitude 0.
        double e = MathUtil.exp(2 * Math.PI * (1 - 2 * y));
        return (float) (MathUtil.asin((e - 1) / (e + 1)) * 180.0 / Math.PI);
    }

    private static void checkZoom(int z) {
        if (z < 0 || z > MAX_ZOOM) {
            throw new IllegalArgumentException("级别应当在0到" + MAX_ZOOM + "之间: " + z);
        }
    }

    private static void checkTile(int tile, int z) {
        checkZoom(z);
        // The upper bound is inclusive, so the far edge 2^z is accepted.
        if (tile < 0 || tile > (1 << z)) {
            throw new IllegalArgumentException("瓦片编号应当在0到2^" + z + "之间: " + tile);
        }
    }
}
