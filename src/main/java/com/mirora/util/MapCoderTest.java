/*
 * Checks the coordinate arithmetic in TileMath against fixed expected values. It covers longitude
 * and latitude to tile index and to pixel coordinate, the reverse conversions, range validation,
 * argument checking and the pair of values returned by getGridScale. Method a maps indexes 0 to 9
 * onto the ten test methods, and the three float helpers at the end do the tolerance comparisons
 * the tests share. Most tests use the lon and lat fields at zoom 12 or 13, but
 * testRoundTripDegrees reads its zoom from the shared MapViewport instance, so its results depend
 * on that state.
 */
package com.mirora.util;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.MapViewport;
import unnamed.TileMath;
import unnamed.AppException;

/**
 * 地图坐标编码相关操作的测试用例。
 * @see TileMath
*/
public class MapCoderTest extends TestCase {
    /**
     * Sample longitude shared by the tile, pixel and argument tests; at zoom 12, (116.2394 + 180)
     * / 360 × 4096 ≈ 3370.55, which is why the expected column is 3370.
     */
    private float lon = 116.2394f;
    /**
     * Sample latitude; its expected pixel row at zoom 12 is 198430, and 198430 / 128 ≈ 1550.2
     * agrees with the expected tile row 1550.
     */
    private float lat = 40.0286f;
    /**
     * Latitude limit used for the top and bottom rows; the tests expect ±85.05 to be accepted and
     * ±85.051 to be rejected, so the bound lies between them.
     */
    private float maxLat = 85.05f;

    /**
     * The count 10 equals the number of case labels in a.
     */
    public MapCoderTest() {
        super(10,"MapCoderTest");
    }

    /**
     * Runs the test selected by i; an index outside 0 to 9 matches no case and does nothing.
     */
    public void a(int i) throws AppException {
        switch(i){
        case 0:
            testTileIndexes();
            break;
        case 1:
            testTileToLatLon();
            break;
        case 2:
            testLonToTile();
            break;
        case 3:
            testIllegalArguments();
            break;
        case 4:
            testScaleBar();
            break;
        case 5:
            testYToLat();
            break;
        case 6:
            testRoundTripDegrees();
            break;
        case 7:
            testRepeatedConversion();
            break;
        case 8:
            testPositionValidity();
            break;
        case 9:
            testBoundaryPositions();
        }
    }

    /**
     * All eight combinations of ±180 longitude with 0 or ±85.05 latitude, plus the two latitude
     * edges at longitude 0, are passed here, so both bounds are treated as inclusive.
     */
    private static void testBoundaryPositions() throws AppException {
        Assertion.a("验证位置边界1", (TileMath.isValidCoordinate(180, 0)));
        Assertion.a("验证位置边界2", (TileMath.isValidCoordinate(-180, 0)));
        Assertion.a("验证位置边界3", (TileMath.isValidCoordinate(0, -85.05f)));
        Assertion.a("验证位置边界4", (TileMath.isValidCoordinate(0, 85.05f)));
        Assertion.a("验证位置边界5", (TileMath.isValidCoordinate(180, -85.05f)));
        Assertion.a("验证位置边界6", (TileMath.isValidCoordinate(-180, 85.05f)));
        Assertion.a("验证位置边界7", (TileMath.isValidCoordinate(180, 85.05f)));
        Assertion.a("验证位置边界8", (TileMath.isValidCoordinate(-180, -85.05f)));
    }
    
    /**
     * Pairs the origin with three points that each lie one degree past a bound: -86.05 latitude,
     * -181 longitude, or both at once.
     */
    private static void testPositionValidity() throws AppException {
        Assertion.a("验证有效位置", (TileMath.isValidCoordinate(0, 0)));
        Assertion.b("验证无效位置1", (TileMath.isValidCoordinate(0, -86.05f)));
        Assertion.b("验证无效位置2", (TileMath.isValidCoordinate(-181, 0)));
        Assertion.b("验证无效位置3", (TileMath.isValidCoordinate(-181, -86.05f)));
    }

    /**
     * 测试将经度坐标多次转换以后其值不能保证与原来一致。
     * */
    private void testRepeatedConversion() throws AppException {
        // At zoom 12 the expected pixel values imply 2^19 = 524288 pixels around the world, so one
        // pixel spans about 0.000687 degrees; snapping to a pixel and back moves these values by
        // far more than 1e-05.
        float[] numArray = new float[] { 116.2394f, 116.778f };
        for (int i = 0; i < numArray.length; i++) {
            int scale = 12;
            int firstConvert = TileMath.lonToPixelX(numArray[i], scale);
            float lonReal = TileMath.pixelXToLon(firstConvert, scale);
            // Reports only when the round-tripped value lies within 1e-05 of the input, inclusive.
            assertNotApproxEqual("float经过多次转换后其值不能保证与原来一致!",numArray[i],lonReal);
            
        }
    }

    public void testYToLat() throws AppException {
        // Inverse of the latToPixelY case in testLonToTile: pixel row 198430 at zoom 12 must map
        // back to lat within 0.000171661377 degrees.
        assertWithinTolerance("校验yToLat计算", lat, TileMath.pixelYToLat(198430, 12),
                0.000171661377f);
    }

    public void testScaleBar() throws AppException {
        // getGridScale returns at least two ints; the expected first values fall 5000, 2000, 1000,
        // 500 from zoom 11 to 14, while the second is 43 at zoom 11 and 34 at the other three.
        int[] level = TileMath.getGridScale(40.0286f, 12);
        Assertion.a("校验scaleBar计算：40.0286，12", (2000), level[0]);
        Assertion.a("校验scaleBar计算：40.0286，12", (34), level[1]);

        level = TileMath.getGridScale(40.0286f, 13);
        Assertion.a("校验scaleBar计算：40.0286，12", (1000), level[0]);
        Assertion.a("校验scaleBar计算：40.0286，12", (34), level[1]);

        level = TileMath.getGridScale(40.0286f, 11);
        Assertion.a("校验scaleBar计算：40.0286，12", (5000), level[0]);
        Assertion.a("校验scaleBar计算：40.0286，12", (43), level[1]);

        level = TileMath.getGridScale(40.0286f, 14);
        Assertion.a("校验scaleBar计算：40.0286，12", (500), level[0]);
        Assertion.a("校验scaleBar计算：40.0286，12", (34), level[1]);

    }

    public void testLonToTile() throws AppException {
        int scale = 12;
        // Pixel x is the world fraction times 128 pixels per tile: 0.822887 × 4096 × 128 ≈ 431429.
        int px = TileMath.lonToPixelX(lon, scale);
        Assertion.a("校验lonToTile计算1：116.2394，12", 431429, px);
        scale = 23;
        px = TileMath.lonToPixelX(lon, scale);
        Assertion.a("校验lonToTile计算2：116.2394，23", 883568448, px);
        // ±180 map to the two ends of the pixel range, 0 and 2^30 = 2^23 × 128, so 180 lands one
        // past the last pixel instead of wrapping to 0.
        px = TileMath.lonToPixelX(180, scale);
        Assertion.a("校验lonToTile计算3：180，23", 1073741824, px);
        px = TileMath.lonToPixelX(-180, scale);
        Assertion.a("校验lonToTile计算4：-180，23", 0, px);
        // Rows count down from the north edge, so a northern latitude gives a row above the
        // midpoint 262144 = 2^19 / 2.
        int py = TileMath.latToPixelY(lat, 12);
        Assertion.a("校验latToTile计算5：40.0286，12", 198430, py);
    }

    public void testTileIndexes() throws AppException {
        int scale = 12;
        // The expected 3370 for ≈ 3370.55 shows the column is truncated, not rounded.
        int px = TileMath.lonToTileX(lon, scale);
        Assertion.a("校验lonToTile计算：116.2394，12", 3370, px);

        px = TileMath.lonToTileX(-180, scale);
        Assertion.a("校验lonToTile计算：-180，12", 0, px);
        // 180 yields 4096, one past the last column 4095 at this zoom, while -180 yields column 0.
        px = TileMath.lonToTileX(180, scale);
        Assertion.a("校验lonToTile计算：180，12", 4096, px);

        scale = 13;
        px = TileMath.lonToTileX(lon, scale);
        // At zoom 13 the fraction doubles to ≈ 6741.1, which truncates to 6741.
        Assertion.a("校验lonToTile计算：116.2394，13", 6741, px);

        px = TileMath.lonToTileX(-180, scale);
        Assertion.a("校验Tile计算：-180，13", 0, px);
        px = TileMath.lonToTileX(180, scale);
        Assertion.a("校验Tile计算：180，13", 8192, px);

        // Rows grow southward from 0 at the north limit; latitude 0 sits at the middle row 2^12 /
        // 2 = 2048.
        int py = TileMath.latToTileY(40.0286f, 12);
        Assertion.a("校验latToTile计算：40.0286，12", 1550, py);
        py = TileMath.latToTileY(0, 12);// 横轴做为上下左右对称的轴。
        Assertion.a("校验latToTile计算：0, 12", 2048, py);
        py = TileMath.latToTileY(maxLat, 12);
        Assertion.a("校验latToTile计算：85.05，12", 0, py);
        // Unlike longitude 180, the southern limit yields the last row 4095 rather than 4096; the
        // same holds for 8191 at zoom 13.
        py = TileMath.latToTileY(-maxLat, 12);
        Assertion.a("校验latToTile计算：-85.05，12", 4095, py);
        py = TileMath.latToTileY(40.0286f, 13);
        Assertion.a("校验latToTile计算：40.0286，13", 3100, py);
        py = TileMath.latToTileY(0, 13);// 横轴做为上下左右对称的轴。
        Assertion.a("校验latToTile计算：0, 13", 4096, py);
        py = TileMath.latToTileY(maxLat, 13);
        Assertion.a("校验latToTile计算：85.05，13", 0, py);
        py = TileMath.latToTileY(-maxLat, 13);
        Assertion.a("校验latToTile计算：-85.05，13", 8191, py);
    }

    public void testTileToLatLon() throws AppException {
        // tileXToLon is expected to return the west edge of a column: column 0 gives -180, column
        // 1 gives -180 + slon, column 4095 gives 180 - slon, and column 3370 lies less than one
        // column width west of lon.
        int scale = 12;
        // 第12级一个瓦片所跨的经度
        float slon = 0.087890625f;
        // Subtracted from each tolerance to keep it just under a full tile span.
        float delta = 0.00008583069f;
        assertWithinTolerance("校验LatLon计算", lon, TileMath.tileXToLon(3370, scale),
        		slon - delta);
        // Requires a strictly positive difference, so the returned longitude must lie west of lon.
        Assertion.a("左侧坐标",  ((lon - TileMath.tileXToLon(3370, scale)) > 0));
        assertWithinTolerance("校验ToLon计算: -180", -180f, TileMath.tileXToLon(0, scale),
        		delta);
		
        assertApproxEqual("校验LatLon计算1", slon - 180f, TileMath.tileXToLon(1, scale));
        assertApproxEqual("校验LatLon计算2", 180f - slon, TileMath.tileXToLon(4095, scale));
        
        // Scaling the column width by cos(40.0286°) ≈ 0.766 gives a latitude tolerance of about
        // 0.0673 degrees.
        float tolerance = (float) (slon * Math.cos(((lat * Math.PI) / 180.0)));
        // Rows 0 and 1 are both expected within that tolerance of 85.05, and row 4095 within it of
        // -85.05.
        assertWithinTolerance("校验LatLon计算3", maxLat, TileMath.tileYToLat(0, scale),
    			tolerance - delta);
        
        assertWithinTolerance("校验LatLon计算4", maxLat, TileMath.tileYToLat(1, scale), 
        		tolerance - delta);
        assertWithinTolerance("校验LatLon计算5", 
        		-maxLat,
        		TileMath.tileYToLat(4095, scale),
        		tolerance - delta);
        
        tolerance = (float) (slon * Math.cos(((lat * Math.PI) / 180.0)));
        assertWithinTolerance("校验LatLon计算6",
        		lat ,
        		TileMath.tileYToLat(1550, scale),
                tolerance - delta);
        // tileYToLat returns the north edge of a row, so row 1550, which contains lat, must start
        // above it.
        Assertion.a("顶部坐标", lat < TileMath.tileYToLat(1550, scale));

    }
    public static void testRoundTripDegrees() throws AppException {
        float lonReal = 116.39999f;
        // Zoom comes from the shared MapViewport singleton, so these tolerances must hold for
        // whatever zoom it holds when this test runs.
        int scale = MapViewport.getInstance().zoom;
        int tilePixelX = TileMath.lonToPixelX(lonReal, scale);
        float roundlon = TileMath.pixelXToLon(tilePixelX, scale);
        // originLon,roundLon之间存在一点小误差，这是因为进行了数据的四舍五入。
        assertWithinTolerance("转换前后的纬度值当相等1！", lonReal, roundlon, 0.001f);
        System.out.println("lonReal: " + lonReal +" vs. lon:" +roundlon);
        lonReal = 116.39f;
        tilePixelX = TileMath.lonToPixelX(lonReal, scale);
        roundlon = TileMath.pixelXToLon(tilePixelX, scale);
        // 116.39 gets a looser tolerance of 0.003, against 0.001 for the other three values.
        assertWithinTolerance("转换前后的纬度值当相等1！", lonReal, roundlon, 0.003f);
        System.out.println("lonReal: " + lonReal +" vs. lon:" +roundlon);
        lonReal = 110f;
        tilePixelX = TileMath.lonToPixelX(lonReal, scale);
        roundlon = TileMath.pixelXToLon(tilePixelX, scale);
        assertWithinTolerance("转换前后的纬度值当相等！", lonReal, roundlon, 0.001f);
        System.out.println("lonReal: " + lonReal +" vs. lon:" +roundlon);
        lonReal = 116f;
        tilePixelX = TileMath.lonToPixelX(lonReal, scale);
        roundlon = TileMath.pixelXToLon(tilePixelX, scale);
        assertWithinTolerance("转换前后的纬度值当相等！", lonReal, roundlon, 0.001f);
        System.out.println("lonReal: " + lonReal +" vs. lon:" +roundlon);
    }

    public void testIllegalArguments() throws AppException {
        // Each try block passes one bad argument; the message call after it is reached only if no
        // IllegalArgumentException is thrown, and the empty catch lets the next case run.
        try {
            TileMath.lonToTileX(lon, -1);
            Assertion.a("负数级别，应该抛出异常");
        } catch (IllegalArgumentException e) {
        }
        try {
            TileMath.latToTileY(lat, -1);
            Assertion.a("负数级别，应该抛出异常");
        } catch (IllegalArgumentException e) {
        }
        try {
            TileMath.lonToTileX(lon, TileMath.getMaxZoom() + 1);
            Assertion.a("级别过大，应该抛出异常");
        } catch (IllegalArgumentException e) {
        }
        // The maximum zoom itself must be accepted; this call sits outside any try, so an
        // exception here ends the test.
        TileMath.lonToTileX(lon, TileMath.getMaxZoom());
        try {
            // Longitude bounds are probed just past ±180 at zoom 13.
            TileMath.lonToTileX(180.1f, 13);
            Assertion.a("经度应该-180到180之间，否则应该抛出异常");
        } catch (IllegalArgumentException e) {
        }
        try {
            TileMath.lonToTileX(-180.1f, 13);
            Assertion.a("经度应该-180到180之间，否则应该抛出异常");
        } catch (IllegalArgumentException e) {
        }
        try {
            // 85.051 must be rejected, while testBoundaryPositions accepts 85.05.
            TileMath.latToTileY(85.051f, 13);
            Assertion.a("纬度应该-85.5到85.5之间，否则应该抛出异常");
        } catch (IllegalArgumentException e) {
        }
        try {
            TileMath.latToTileY(-85.051f, 13);
            Assertion.a("纬度应该-85.5到85.5之间，否则应该抛出异常");
        } catch (IllegalArgumentException e) {
        }
        try {
            // Zoom 13 has 2^13 = 8192 columns, so 8193 is out of range; the next two blocks reuse
            // 8193 together with an invalid zoom.
            TileMath.tileXToLon(8193, 13);
            Assertion.a("纬度应该在0到2^13之间，否则应该抛出异常");
        } catch (IllegalArgumentException e) {
        }
        try {
            TileMath.tileXToLon(8193, TileMath.getMaxZoom() + 1);
            Assertion.a("z应该合法，否则应该抛出异常");
        } catch (IllegalArgumentException e) {
        }
        try {
            TileMath.tileXToLon(8193, -1);
            Assertion.a("z应该合法，否则应该抛出异常");
        } catch (IllegalArgumentException e) {
        }
    }

	/**
	 * 对浮点数进行范围校验
	 */
	public static void assertWithinTolerance(String msg, float original, float real,
			float tolerance) throws AppException {
		// Math.abs of a NaN difference is NaN, and NaN > tolerance is false, so without these
		// checks a NaN on either side would pass the range test.
		if (Float.isNaN(original)) {
			Assertion.a("expected = Flopat.NAN");
		}
		if (Float.isNaN(real)) {
			Assertion.a("real = Flopat.NAN");
		}
		// A difference exactly equal to tolerance passes.
		if (Math.abs(original - real) > tolerance) {
			Assertion.a(msg + ":" + original + "与" + real + "超出了" + tolerance + "的范围");
		}
	}    
    
    /**
     * 对浮点数进行范围校验
     */
    public static void assertApproxEqual(String msg, float original, float real) throws AppException{
        if(Float.isNaN(original)){
            Assertion.a("expected = Flopat.NAN");
        }
        if(Float.isNaN(real)){
            Assertion.a("real = Flopat.NAN");
        }
        // Same check as assertWithinTolerance, with the tolerance fixed at 1e-05.
        if(Math.abs(original-real)>1e-05f){
            Assertion.a(msg+":"+original +"与"+real + "超出了" + 1e-05f+"的范围");
        }
    }
    private static void assertNotApproxEqual(String msg, float notOriginal, float real) throws AppException{
        if(Math.abs(notOriginal - real)<=1e-05f){
            Assertion.a(msg+":"+notOriginal +"与"+real + "超出了" + 1e-05f+"的范围");
        }
    }
}
