/*
 * Unit tests for MapItem objects taken from PoiPool. They cover default field values, setting
 * titles, comparing positions, and copyFrom between POIs from different pools. Each test obtains
 * its items from the static pools and, in most cases, recycles them into the pool they came from,
 * so the shared pool pointers return to where they started.
 */
package com.mirora.map.models;

import com.mirora.util.MapCoderTest;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.MapItem;
import unnamed.PoiPool;

public class POITest extends TestCase {
    
    public POITest() {
    	// The 7 matches the case numbers 0 to 6 handled in a.
    	super(7, "POITest");
    }
    
    public final  void  a(int  testNumber) throws  Exception {
        switch (testNumber) {
            case 0: testNewPoiDefaults();
            break;
            case 1: testDescriptionEmptyAfterClear();
            break;
            case 2: testCompareCoordinates();
            break;
            case 3: testCopyTwoPois();
            break;
            case 4: testCopyEmptyPoi();
            break;
            case 5: testCopyNamedPoi();
            break;
            case 6: testNameUnchangedAfterCopy();
            break;
        }
    }
    
    private static void testNameUnchangedAfterCopy() throws AppException {
        MapItem item1 = PoiPool.obtainPoi();
        item1.setName("abc");
        item1.setTitle("abc desc");
        
        MapItem item2 = PoiPool.obtainEmptyPoi();
        // item2 comes from the empty pool. After copying, it is paired with a null name and an
        // empty title, so neither the name "abc" nor the title carries over to it.
        item2.copyFrom(item1);
        
        Assertion.a("名称应当不变", (Object) item2.getName());
        Assertion.a("描述信息应当不变", "", item2.getTitle());
    }
    
    private void testCopyNamedPoi() throws AppException {
        String name   = "Abc!";
        String title = "A good boy!";
        float latitude  = 99;
        float longitude = 77;
        
        MapItem item1 = PoiPool.obtainPoi();
        MapItem item2 = PoiPool.obtainNamedPoi();
        
        item1.setTitle(title);
        item1.setName(name);
        item1.latitude = latitude;
        item1.longitude = longitude;
        
        // A named-pool target takes the name but not the title. isPoiEqual is therefore expected
        // to be false, because "A good boy!" differs from "".
        item2.copyFrom(item1);
        
        Assertion.b("对带名称POI拷贝名称与详细信息无效！", isPoiEqual(item1, item2));
        Assertion.a("对带名称POI拷贝名有效", item1.getName(), item2.getName());
        Assertion.a("对带名POI拷贝详细信息无效", "", item2.getTitle());
        // Position, fresh, selected, subIndex and the screen coordinates are still expected to
        // copy exactly, whatever pool the target comes from.
        Assertion.a("其他字段拷贝应当成功！", MapItem.isSamePosition(item1, item2)
                 && item1.fresh == item2.fresh
                 && item1.selected == item2.selected
                 && item1.subIndex == item2.subIndex
                 && item1.screenX == item2.screenX
                 && item1.screenY == item2.screenY  );
        PoiPool.recycleFullPoi(item1);
        PoiPool.recycleNamedPoi(item2);
    }

    public final void testCopyEmptyPoi() throws AppException {  
        String name   = "Abc!";
        String title   = "A good boy!";
        float latitude  = 99;
        float longitude = 77;
        
        MapItem item1 = PoiPool.obtainPoi();
        MapItem item2 = PoiPool.obtainEmptyPoi();
        
        item1.setTitle(title);
        item1.setName(name);
        item1.latitude = latitude;
        item1.longitude = longitude;
        
        // An empty-pool target keeps a null name and an empty title. This is why the name check
        // below passes the name on its own rather than comparing it with item1's.
        item2.copyFrom(item1);
        
        Assertion.b("对空POI拷贝名称与详细信息无效！", isPoiEqual(item1, item2));
        Assertion.a("对空POI拷贝名称无效", (Object) item2.getName());
        Assertion.a("对空POI拷贝详细信息无效", "", item2.getTitle());
        Assertion.a("其他字段拷贝应当成功！", MapItem.isSamePosition(item1, item2)
                 && item1.fresh == item2.fresh
                 && item1.selected == item2.selected
                 && item1.subIndex == item2.subIndex
                 && item1.screenX == item2.screenX
                 && item1.screenY == item2.screenY  );
        PoiPool.recycleFullPoi(item1);
        PoiPool.recycleEmptyPoi(item2);
    }

    public final void testCopyTwoPois() throws AppException {  
        String name   = "Abc!";
        String title   = "A good boy!";
        float latitude  = 99;
        float longitude = 77;
        
        MapItem item1 = PoiPool.obtainPoi();
        MapItem item2 = PoiPool.obtainPoi();
        
        item1.setTitle(title);
        item1.setName(name);
        item1.latitude = latitude;
        item1.longitude = longitude;
        
        item2.copyFrom(item1);
        
        Assertion.a("两个POI拷贝后应当相等！", isPoiEqual(item1, item2));
        PoiPool.recycleFullPoi(item1);
        PoiPool.recycleFullPoi(item2);
    }

    private static boolean isPoiEqual(MapItem item1, MapItem item2) {
        // item1.getName() is called before equals, so item1 must have a non-null name. Every
        // caller passes a full POI whose name was set.
        return item1.getName().equals(item2.getName())
               && item2.getTitle().equals(item1.getTitle())
               && MapItem.isSamePosition(item1, item2)
               && item1.fresh == item2.fresh
               && item1.selected == item2.selected
               && item1.subIndex == item2.subIndex
               && item1.screenX == item2.screenX
               && item1.screenY == item2.screenY  ;
    }

    public static void testDescriptionEmptyAfterClear() throws AppException {
        MapItem item1 = PoiPool.obtainPoi();
        Assertion.b("当没有描述信息时，返回值不为空", item1.getTitle());
        // The title is set from a char range: offset 0, length 2 of "xx". The later call with
        // length 0 empties it again, and the title is expected to be a non-null empty string, not
        // null.
        item1.setTitleChars("xx".toCharArray(), 0, 2);
        Assertion.a("设置描述信息后，应当得到相应的描述信息！", "xx".equals(item1.getTitle()));
        item1.setTitleChars("".toCharArray(), 0, 0);
        Assertion.b("再次直空描述信息后，为空字符串，返回值不为空", item1.getTitle());
        PoiPool.recycleFullPoi(item1);
    }

    public static void testCompareCoordinates() throws AppException {
        // Entry 0 is the reference and entries 1 and 2 are compared against it. "11.660" and
        // "88.70" parse to the same floats as "11.66" and "88.7", so all three count as one
        // position.
        String[] xs = new String[] {"11.66",   "11.66", "11.660"};
        String[] ys = new String[] {"88.7", "88.7",  "88.70"};
        
        MapItem item = PoiPool.obtainPoi();
        MapItem temp = PoiPool.obtainPoi();
        
        item.latitude  = Float.parseFloat(xs[0]);
        item.longitude = Float.parseFloat(ys[0]);
        for(int index = 1; index < xs.length; index++) {
            temp.latitude  = Float.parseFloat(xs[index]);
            temp.longitude = Float.parseFloat(ys[index]);
            Assertion.a( "", MapItem.isSamePosition(item, temp));
        }
        PoiPool.recycleFullPoi(item);
        PoiPool.recycleFullPoi(temp);
    }
    
    public static void testNewPoiDefaults() throws AppException {
        MapItem item = PoiPool.obtainPoi();
        // A fresh full POI is unselected and not fresh. Its screen coordinates and subIndex are
        // -1, its name and title are empty strings, and both latitude and longitude are NaN rather
        // than 0.
        Assertion.b("生成POI为未选定", item.selected);
        Assertion.b("生成POI不是锚点", item.fresh);
        Assertion.a("验证初始tilesXInMaxZoom", -1, item.screenX);
        Assertion.a("验证初始tilesYInMaxZoom", -1, item.screenY);
        Assertion.a("验证初始名称", "", item.getName());
        Assertion.a("验证初始详细信息", "", item.getTitle());
        Assertion.a("验证初始orderInPage", -1, item.subIndex);
        Assertion.a("验证初始X", Float.isNaN(item.latitude));
        Assertion.a("验证初始Y", Float.isNaN(item.longitude));
        PoiPool.recycleFullPoi(item);
    }

}
