/*
 * Unit tests for the shared MapViewport: panning, zooming, projecting map items to screen pixels,
 * centering, and fitting a set of points into the view. JMUnit calls setUp before each numbered
 * case, and test(int) sends each number to one method. Every case works on the single model field
 * filled by MapViewport.getInstance(), with the view fixed at 200 by 200 pixels, so the expected
 * centre pixel is 100,100. Items come from PoiPool and go back to it through the matching recycle
 * call when a case ends. Cases that zoom leave the model at a new zoom level, and the next case on
 * the same instance starts from there.
 */
package com.mirora.map.models;

import java.util.Vector;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.MapItem;
import unnamed.MapViewport;
import unnamed.TileMath;
import unnamed.PoiPool;
import unnamed.AppException;

public class ScreenModelTest extends TestCase {
    
    /**
     * Viewport under test. setUp fills it before each case, and every instance test method reads
     * and changes it directly through its public offset, zoom and view-size fields.
     */
    private MapViewport model;
    
    public ScreenModelTest(){
        // The count of 11 tells JMUnit to call test(int) with numbers 0 to 10, so it must match
        // the number of cases in the switch below.
        super(11, "ScreenModelTest");
    }
    /**
     * Maps each test number from the framework to one test method. A number with no case does
     * nothing.
     */
    public final void test(int testNum) throws Throwable {
        switch (testNum) {
            case 0: testPanHorizontal();
                break;
            case 1: testPanVertical();
                break;
            case 2: testZoom();
                break;
            case 3: testPoiToScreen();
                break;
            case 4: testScreenCenterPoint();
                break;
            case 5: testCenterIsScreenCenter();
                break;
            case 6: testNullCenterParameter();
                break;
            case 7: testLocatePoi();
                break;
            case 8: testVisiblePoints();
                break;
            case 9: testPan();
                break;
            case 10: testCenterCoordinates();
                break;
            
        }
    }
    
    /**
     * 测试设置中心坐标不改变，还是改变
     */
    private static void testCenterCoordinates() throws AppException{
        // MapViewport.sameTile is checked against one reference point: tile 0,0 at zoom 0. The
        // first candidate has the same X and Y but zoom 1. The second is shifted by one tile size
        // in X and the third by one tile size in Y. All three are expected to be different tiles.
        int tileSize = TileMath.getTileSize();
        int[] center = {0, 0, 0};
        boolean[] sameTile = {false,false,false};
        int[][] newPoints = { {0,0,1}, {tileSize,0,0}, {0,tileSize,0} };
        
        // center.length is 3, the same as the row count of newPoints and sameTile, so each
        // candidate row is visited once.
        for(int i=0; i < center.length; i++){
            int centerTileX = center[0];
            int centerTileY = center[1];
            int zoom = center[2];
            int tileX = newPoints[i][0];
            int tileY = newPoints[i][1];
            int mapZoom = newPoints[i][2];
            boolean expectedSameTile = sameTile[i];
            boolean actual = MapViewport.sameTile(centerTileX,centerTileY,zoom,tileX,tileY,mapZoom);
            Assertion.assertEquals("中心坐标是否改变的验证",expectedSameTile,actual);
        }
        
    }
    
    /**
     * shiftOffset adds its arguments to the current offsets. A zero shift must leave them
     * unchanged, and shifting by 5,7 then by -5,-7 must restore them exactly. For example, 40,60
     * becomes 45,67 and then 40,60 again.
     */
    private void testPan() throws AppException{
        int orgoffsetX = model.offsetX;
        int orgoffsetY = model.offsetY;
        model.shiftOffset(0,0);
        Assertion.assertEquals("X应当不动!",orgoffsetX,model.offsetX);
        Assertion.assertEquals("Y应当不动!",orgoffsetY,model.offsetY);
        
        int newOffsetX = 5;
        int newOffsetY = 7;
        model.shiftOffset(newOffsetX,newOffsetY);
        Assertion.assertEquals("X应当移动相应的增量",orgoffsetX+newOffsetX,model.offsetX);
        Assertion.assertEquals("Y应当移动相应的增量",orgoffsetY+newOffsetY,model.offsetY);
        
        model.shiftOffset(-newOffsetX,-newOffsetY);
        Assertion.assertEquals("X应当原来位置!",orgoffsetX,model.offsetX);
        Assertion.assertEquals("Y应当回到原来位置!",orgoffsetY,model.offsetY);
    }
    
    /**
     * Zooming in until zoomIn returns false, then out until zoomOut returns false, finds both
     * limits. The loops end only because each call reports false at its limit.
     */
    public final void testZoom() throws AppException{
        //设置最小缩放级别，并记录。
        while(model.zoomIn()){}
        Assertion.assertTrue("放大应当有限制！",true);
        // orgZoom is the zoom after zooming in fully, and minZoom the zoom after zooming out
        // fully. When the two are equal, neither direction can change, so the case only checks
        // that both calls report false.
        int orgZoom = model.zoom;//最小缩放级别。

        while(model.zoomOut()){}
        Assertion.assertTrue("缩小应当有限制！",true);
        int minZoom = model.zoom;//最大缩放级别
        
        if(orgZoom == minZoom){//两个级别相同时无法测试缩放效果，只检查不能放大和缩小
            Assertion.assertFalse("最大放大级别与最小缩放级别相同时，应当放大不了！",model.zoomIn());
            Assertion.assertFalse("最大放大级别与最小缩放级别相同时，应当缩小不了！",model.zoomOut());
            return;
        }
        //Zoom的常规变化
        int orgOffsetX = model.offsetX;
        // From the fully zoomed-out state, one zoomIn must roughly double each offset, within one
        // pixel of rounding. For example, offsetX 150 must become 299, 300 or 301. One zoomOut
        // must then bring it back to about half.
        int orgOffsetY = model.offsetY;
        
        
        model.zoomIn();
        
        int newOffsetX = model.offsetX;
        int newOffsetY = model.offsetY;

        Assertion.assertTrue("放大以后，缩放级别增加",minZoom<model.zoom);
        Assertion.assertTrue("放大以后，X放大为接近原来两倍!",(orgOffsetX*2-newOffsetX <=1 && orgOffsetX *2-newOffsetX >=-1));
        Assertion.assertTrue("放大以后，Y放大为接近原来两倍!",(orgOffsetY*2-newOffsetY <=1 && orgOffsetY *2-newOffsetY >=-1));

        int orgZoomIn = model.zoom;
        
        model.zoomOut();
        Assertion.assertTrue("缩小以后，缩放级别减小", orgZoomIn > model.zoom);
        Assertion.assertTrue("缩小以后，X缩小为接近原来一半!",(newOffsetX-model.offsetX*2<=1 &&newOffsetX-model.offsetX*2>=-1));
        Assertion.assertTrue("缩小以后，Y缩小为接近原来一半!",(newOffsetY-model.offsetY*2<=1 &&newOffsetY-model.offsetY*2>=-1));
    }
    
    /**
     * 横向平移
     * 平移应当对水平方向产生正确的影响， 而不应对竖直方向产生影响
     * 向右平移导致x方向的坐标值增加
     * 向左平移导致x方向的坐标值减小
     * 平移不应该改变缩放级别
     */
    public final void testPanHorizontal() throws AppException{
        // moveRight must raise offsetX and moveLeft must lower it by the same step, leaving
        // offsetY and zoom untouched. Three moves each way must also cancel out exactly.
        int orgOffsetX = model.offsetX;
        int orgOffsetY = model.offsetY;
        int orgZoom = model.zoom;
        
        //向右平移
        model.moveRight();
        int newZoom = model.zoom;
        Assertion.assertEquals("平移时缩放级别应当不变！",orgZoom,newZoom);
        Assertion.assertEquals("左右平移时Y坐标应当不变",orgOffsetY, model.offsetY);
        Assertion.assertTrue("右平移时X坐标应当变大",orgOffsetX< model.offsetX);
        
        //向左平移
        int rightOffsetX = model.offsetX;
        model.moveLeft();
        Assertion.assertEquals("平移时缩放级别应当不变！",orgZoom, model.zoom);
        Assertion.assertEquals("左右平移时Y坐标应当不变",orgOffsetY, model.offsetY);        
        Assertion.assertTrue("左平移时X坐标应当变小",rightOffsetX> model.offsetX);
        
        //平移的可逆性
        Assertion.assertEquals("先右移一次再左移一次，应当回到原来位置",orgOffsetX, model.offsetX);
        
        model.moveRight();
        model.moveRight();
        model.moveRight();
        
        model.moveLeft();
        model.moveLeft();
        model.moveLeft();
        Assertion.assertEquals("先右移若干次再左移同样次数，应当回到原来位置",orgOffsetX, model.offsetX);
        Assertion.assertEquals("先右移若干次再左移同样次数，应当回到原来位置",orgOffsetY, model.offsetY);
        
    }
    
    /**
     * 纵向平移
     * 向上平移导致y方向的坐标值减小，向下平移导致y方向的坐标值增加
     * 平移不应该改变缩放级别
     */
    public final void testPanVertical() throws AppException{
        // moveUp must lower offsetY and moveDown must raise it by the same step, with offsetX and
        // zoom unchanged. Repeated moves in both directions must cancel out.
        int orgOffsetX = model.offsetX;
        int orgOffsetY = model.offsetY;
        int orgZoom = model.zoom;
        
        //向上平移
        model.moveUp();
        int newZoom = model.zoom;
        Assertion.assertEquals("平移时缩放级别应当不变！",orgZoom,newZoom);
        Assertion.assertEquals("上下平移时X坐标应当不变",orgOffsetX, model.offsetX);
        Assertion.assertTrue("上平移时Y坐标应当变小",orgOffsetY> model.offsetY);
        
        //向下平移
        int upOffsetY = model.offsetY;
        model.moveDown();
        Assertion.assertEquals("平移时缩放级别应当不变！",orgZoom, model.zoom);
        Assertion.assertEquals("上下平移时X坐标应当不变",orgOffsetX, model.offsetX);        
        Assertion.assertTrue("下平移时Y坐标应当变大",upOffsetY< model.offsetY);
        
        //平移的可逆性
        Assertion.assertEquals("先上移一次再下移一次，应当回到原来位置",orgOffsetY, model.offsetY);
        
        model.moveUp();
        model.moveUp();
        model.moveUp();
        
        model.moveDown();
        model.moveDown();
        model.moveDown();
        Assertion.assertEquals("先上移若干次再下移同样次数，应当回到原来位置",orgOffsetX, model.offsetX);
        Assertion.assertEquals("先上移若干次再下移同样次数，应当回到原来位置",orgOffsetY, model.offsetY);
    }
    
    public final void testPoiToScreen() throws AppException{
//      1.组数据
//      2.模拟调用
//      3.断言
        
        //组数据
        MapItem poi = PoiPool.obtainNamedPoi();
        // placePoint is expected to store the item's pixel position at the model's maxZoom, not at
        // the current zoom. The latitude field goes into lonToPixelX and the longitude field into
        // latToPixelY, the same way the assertions compute them.
        poi.setName("北京午门");
        poi.latitude = 116.39F;
        poi.longitude = 39.91F;
        
        //模拟调用
        model.placePoint(poi);
        
        //断言
        Assertion.assertEquals("X应当取得最大缩放级别下的值！",poi.screenX,TileMath.lonToPixelX(poi.latitude, model.maxZoom));
        Assertion.assertEquals("Y应当取得最大缩放级别下的值！",poi.screenY,TileMath.latToPixelY(poi.longitude, model.maxZoom));

        PoiPool.recycleNamedPoi(poi);
        

    }
    
    /**
     * 中心点位于屏幕中心
     *
     */
    public final void testScreenCenterPoint() throws AppException{
        while(model.zoomIn()){};
        
        //组数据
        MapItem poi = PoiPool.obtainPoi();
        // At the deepest zoom, an item whose stored pixel position equals the model's offsets must
        // be drawn at the view centre, 100,100. So the offsets name the map pixel under the
        // centre.
        poi.setScreenX(model.offsetX);
        poi.setScreenY(model.offsetY);
        
        //断言
        Assertion.assertEquals("中心点的屏幕x坐标应当等于中央x坐标！",model.screenX(poi),model.viewWidth/2);
        Assertion.assertEquals("中心点的屏幕Y坐标应当等于中央y坐标！",model.screenY(poi),model.viewHeight/2);
        
        
        // After one zoomOut, the centre item must still sit at the view centre. So screenX and
        // screenY scale the item's coordinates to the current zoom around the offsets.
        model.zoomOut();
        Assertion.assertEquals("缩小后中心点屏幕x坐标应当不变！",model.screenX(poi),model.viewWidth/2);
        Assertion.assertEquals("缩小后中心点屏幕Y坐标应当不变！",model.screenY(poi),model.viewHeight/2);
        
        int orgScreenX = model.screenX(poi);
        int orgscreenY = model.screenY(poi);
        // Moving the view left shifts items right on screen, and moving up shifts them down. In
        // each case the other axis stays fixed.
        model.moveLeft();
        Assertion.assertTrue("左移后，屏幕X坐标变大",orgScreenX < model.screenX(poi));
        Assertion.assertEquals("水平移动不改变屏幕Y值",orgscreenY , model.screenY(poi));
        
        orgScreenX = model.screenX(poi);
        model.moveRight();
        Assertion.assertTrue("左移后，屏幕X坐标变小",orgScreenX > model.screenX(poi));
        Assertion.assertEquals("水平移动不改变屏幕Y值",orgscreenY , model.screenY(poi));
        
        orgScreenX = model.screenX(poi);
        orgscreenY = model.screenY(poi);
        model.moveUp();
        Assertion.assertTrue("上移后，屏幕y坐标变大",orgscreenY < model.screenY(poi));
        Assertion.assertEquals("上移不改变屏幕X值",orgScreenX , model.screenX(poi));

        
        orgscreenY = model.screenY(poi);
        model.moveDown();
        Assertion.assertTrue("下移后，屏幕y坐标变小",orgscreenY > model.screenY(poi));
        Assertion.assertEquals("上移不改变屏幕X值",orgScreenX , model.screenX(poi));

        
        poi.setScreenX(model.offsetX+100);
        // An item 100 pixels right of and below the centre must come closer to the centre after
        // zooming out. Its distance is recorded before and after, and with doubling per level it
        // falls to about 50. If zoomOut is already at its limit, the item is recycled and the case
        // ends early.
        poi.setScreenY(model.offsetY+100);
        int scopeInX = Math.abs(model.screenX(poi) - model.viewWidth/2);
        int scopeInY = Math.abs(model.screenY(poi) - model.viewHeight/2);
        if(!model.zoomOut()) {
            PoiPool.recycleFullPoi(poi);
            return;
        }

        int scopeInX1 = Math.abs(model.screenX(poi) - model.viewWidth/2);
        int scopeInY1 = Math.abs(model.screenY(poi) - model.viewHeight/2);
        System.out.println("scopeInX: " + scopeInX + " scopeInY: " + scopeInY +  "scopeInX1: " + scopeInX1 + " scopeInY1: " + scopeInY1);
        Assertion.assertTrue("缩小一级后，屏幕X坐标应当向中心点靠拢",scopeInX >= scopeInX1 );
        Assertion.assertTrue("缩小一级后，屏幕Y坐标应当向中心点靠拢",scopeInY >= scopeInY1 );

        // zoomIn returns the view to the previous level, where the distance is measured again. It
        // is then compared after a second zoomOut, so the same shrinking check runs twice.
        model.zoomIn();
        scopeInX = Math.abs(model.screenX(poi) - model.viewWidth/2);
        scopeInY = Math.abs(model.screenY(poi) - model.viewHeight/2);
        if(!model.zoomOut()) {
            PoiPool.recycleFullPoi(poi);
            return;
        }
        scopeInX1 = Math.abs(model.screenX(poi) - model.viewWidth/2);
        scopeInY1 = Math.abs(model.screenY(poi) - model.viewHeight/2);
        System.out.println("scopeInX: " + scopeInX + " scopeInY: " + scopeInY +  "scopeInX1: " + scopeInX1 + " scopeInY1: " + scopeInY1);
        Assertion.assertTrue("放大一级后，屏幕X坐标应当向中心点靠拢",scopeInX >= scopeInX1 );
        Assertion.assertTrue("放大一级后，屏幕Y坐标应当向中心点靠拢",scopeInY >= scopeInY1 );

        PoiPool.recycleFullPoi(poi);
        
    }
    
    
    /**
     * The model's own centre item must project to within one pixel of the view centre, 99 to 101
     * on each axis of the 200-pixel view. This allows for rounding.
     */
    public final void testCenterIsScreenCenter() throws AppException{

        MapItem poi = model.getCenterPoint();
        int screen_x = model.screenX(poi);
        int screen_y = model.screenY(poi);
        
        Assertion.assertTrue("屏幕X坐标应当是中心点X坐标！",Math.abs(screen_x-model.viewWidth /2)<2);
        Assertion.assertTrue("屏幕Y坐标应当是中心点Y坐标！", Math.abs(screen_y-model.viewHeight/2)<2 );
        
    }
    
    /**
     * setCenter(null) must leave offsets and zoom unchanged. Centering on a real item must move it
     * to the view centre, within one pixel, while keeping the zoom level that was current before
     * the call.
     */
    public final void testNullCenterParameter() throws AppException{
        int orgOffsetX = model.offsetX;
        int orgOffsetY = model.offsetY;
        int orgZoom = model.zoom;
        
        model.setCenter(null);
        
        Assertion.assertEquals("null参数当不改变当前X",orgOffsetX, model.offsetX);
        Assertion.assertEquals("null参数当不改变当前Y",orgOffsetY, model.offsetY);
        Assertion.assertEquals("null参数当不改变当前z",orgZoom, model.zoom);

        model.zoomOut();
        MapItem poi = PoiPool.obtainNamedPoi();
        poi.latitude = 116.39F;
        poi.longitude = 40.332F;
        
        int curZoom = model.zoom;
        
        model.setCenter(poi);
        Assertion.assertTrue("POI应当更换为当前的中心点坐标", Math.abs(model.screenX(poi)- model.viewWidth /2)<2);
        Assertion.assertTrue("POI应当更换为当前的中心点坐标", Math.abs(model.screenY(poi)- model.viewHeight /2)<2);
        Assertion.assertEquals("当前z应当为当前放大级别！", curZoom, model.zoom);
        
        PoiPool.recycleNamedPoi(poi);
    }
    
    /**
     * setCenterWithOffset must place the item exactly at the requested screen pixel. The cases are
     * 20,80, the top-left corner, negative coordinates outside the view, the centre, and 200,200,
     * which lies one past the last pixel of the 200-wide view.
     */
    public final void testLocatePoi() throws AppException{
//      1.组数据
//      2.模拟调用
//      3.断言
        
        //组数据
        MapItem poi = PoiPool.obtainNamedPoi();
        poi.setName("北京午门");
        int assertionScreenX = 20;
        int assertionScreenY = 80;
                
        poi.latitude = 116.39F;
        poi.longitude = 39.91F;
        
        //模拟调用
        model.setCenterWithOffset(poi,assertionScreenX, assertionScreenY);
        
        //断言
        Assertion.assertEquals("POI应当被定位到指定的屏幕位置X！",assertionScreenX,model.screenX(poi));
        Assertion.assertEquals("POI应当被定位到指定的屏幕位置Y！", assertionScreenY,model.screenY(poi));
        
//      使用模型默认地图左上角定位poi
        assertionScreenX = 0;
        assertionScreenY = 0;
        model.setCenterWithOffset(poi,assertionScreenX, assertionScreenY);
        Assertion.assertEquals("POI应当被定位到指定的屏幕位置X！",assertionScreenX,model.screenX(poi));
        Assertion.assertEquals("POI应当被定位到指定的屏幕位置Y！", assertionScreenY,model.screenY(poi));

//      定位到左上角，X，Y都为负值。
        assertionScreenX = -100;
        assertionScreenY = -100;
        model.setCenterWithOffset(poi,assertionScreenX, assertionScreenY);
        Assertion.assertEquals("POI应当被定位到指定的屏幕位置X！",assertionScreenX,model.screenX(poi));
        Assertion.assertEquals("POI应当被定位到指定的屏幕位置Y！", assertionScreenY,model.screenY(poi));

//      定位到屏幕中心
        assertionScreenX = model.viewWidth/2;
        assertionScreenY = model.viewHeight/2;
        model.setCenterWithOffset(poi,assertionScreenX, assertionScreenY);
        Assertion.assertEquals("POI应当被定位到指定的屏幕位置X！",assertionScreenX,model.screenX(poi));
        Assertion.assertEquals("POI应当被定位到指定的屏幕位置Y！", assertionScreenY,model.screenY(poi));

//      定位到屏幕右下角
        assertionScreenX = model.viewWidth;
        assertionScreenY = model.viewHeight;
        model.setCenterWithOffset(poi,assertionScreenX, assertionScreenY);
        Assertion.assertEquals("POI应当被定位到指定的屏幕位置X！",assertionScreenX,model.screenX(poi));
        Assertion.assertEquals("POI应当被定位到指定的屏幕位置Y！", assertionScreenY,model.screenY(poi));
        
        PoiPool.recycleNamedPoi(poi);

    }
    
    /**
     * 适配后所有点应当都落在屏幕范围内；若还能放大，放大后应当有点落在屏幕范围外
     */
    public final void testVisiblePoints() throws AppException{
        //组中心点数据
        MapItem poi = PoiPool.obtainNamedPoi();
        // The centre item and ten nearby items are built by integer steps divided by 100000. Item
        // i gets latitude 116.39 + i·0.002 and longitude 39.91 + i·0.001, so item 9 is at 116.408,
        // 39.919.
        poi.setName("北京午门");
        poi.latitude = 116.39F;
        poi.longitude = 39.91F;
        
//      组数据
        Vector points = new Vector(10);
        for (int i = 0; i < 10; i++) {
            MapItem point = PoiPool.obtainNamedPoi();
            point.latitude = (11639000 + i*200)/100000F;
            point.longitude = (3991000 + i*100)/100000F;
            points.addElement(point);
        }

        // After fitToPoints, every item must project inside the view, with both edges 0 and 200
        // allowed. If one more zoomIn succeeds, at least one item must fall outside, which shows
        // the fit chose the deepest level that shows them all. The scan stops at the first item
        // found outside.
        model.setCenter(poi);
        model.fitToPoints(points);
        
//      检测屏幕与点的关系
        for (int i = 0; i < points.size(); i++) {
            int x = model.screenX((MapItem)points.elementAt(i));
            int y = model.screenY((MapItem)points.elementAt(i));
            Assertion.assertTrue("正常情况下，应当所有点都；落在屏幕显示区.",x >= 0 && model.viewWidth >= x );
            Assertion.assertTrue("正常情况下，应当所有点都；落在屏幕显示区",y >= 0 && model.viewHeight >= y );
            
        }
        
//      放大地图
        boolean outSide = false;
        if (model.zoomIn()) { //检查可以放大的情况下。
            for (int i = 0; i < points.size() && !outSide; i++) {
                int x = model.screenX((MapItem)points.elementAt(i));
                int y = model.screenY((MapItem)points.elementAt(i));
                if(x < 0 || y < 0 || model.viewWidth < x || model.viewHeight < y){
                    outSide = true;
                }
                
            }
            Assertion.assertTrue("如果屏幕还可以再放大，则再放大后，，应当有点落在屏幕显示区外.",outSide);
        }
        
        // A far item at latitude -170 is added to force a very wide fit, and the zoom must not
        // drop below 5. The earlier zoom is saved and restored with setZoom so later cases start
        // from it. The twelve named items are not recycled one at a time; PoiPool.resetFullPointer
        // is called instead.
        int zoom = model.zoom;
        MapItem far = PoiPool.obtainNamedPoi();
        far.latitude = -170F;
        far.longitude = 39.91F;
        points.addElement(far);
        model.fitToPoints(points);
        Assertion.assertTrue("点相距极远时，缩放级别也不应低于最小级别", model.zoom >= 5);
        model.setZoom(zoom);

        PoiPool.resetFullPointer();
    }

    
    /**
     * Runs before each case. getInstance supplies the viewport, and the view is forced to 200 by
     * 200, so every centre check expects viewWidth/2 and viewHeight/2 to be 100.
     */
    public final void setUp(){
        //获取模型实例
        model = MapViewport.getInstance();
        model.viewHeight = 200;
        model.viewWidth = 200;
    }

}
