/*
 * Checks HistoryRecord.format in both modes by building the expected string from the same Calendar
 * fields used to set the record's timestamp. testNormalParse uses a record with flag 0 and passes
 * false. testFlightParse uses a record built from a pooled POI with type 1 and passes true; the
 * POI goes back to PoiPool afterward.
 */
package com.mirora.map.models;

import java.util.Calendar;
import java.util.Date;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.HistoryRecord;
import unnamed.MapItem;
import unnamed.PoiPool;

public class CalledRecordTest extends TestCase {
    
    public CalledRecordTest() {
        super(2, "CalledRecordTest");
    }

    /* 
     * 
     * 航班电话格式化后的数据为：
     * 1_Poi名称_Poi经度_Poi纬度_0_号码_年-月-日-时:分:秒_0
     * 
     * 普通电话格式化后的数据为：
     * _年(两位)-月-日-时:分-0
     */
    public final void test(int testNumber) throws Throwable {
        switch(testNumber) {
        case 0:
            testFlightParse();
            return;
        case 1:
            testNormalParse();
            return;
        }
    }
    
    //普通电话的格式化
    private static void testNormalParse() throws AppException
    {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        HistoryRecord recordEntity = new HistoryRecord();
        // The expected string uses the minute of this Date, so the check matches only if format
        // renders the same minute.
        recordEntity.timestamp = date.getTime();
        recordEntity.flag = 0;
        
        // Calendar.MONTH counts from 0, hence the +1; YEAR % 100 is an int, so a year ending in 07
        // appears as 7 and month 0 appears as 1.
        String expect= "_"+calendar.get(Calendar.YEAR)%100+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DATE)+
                "-"+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)+"-"+0;
        System.out.println("expect="+expect);
                
        Assertion.a("普通电话解析",
                expect, 
                recordEntity.format(new Date(), Calendar.getInstance(), false));
    }
 
    //航班电话的格式化
    private static void testFlightParse() throws AppException {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        
        String poiName = "test";
        String categoryNumber = "13000000000";
        byte poiKind = 0;
        MapItem poi = PoiPool.obtainNamedPoi();
        poi.setName(poiName);
        poi.latitude = 1;
        poi.longitude = 1;
        poi.setCategory(categoryNumber);
        poi.setKind(poiKind);

        HistoryRecord recordEntity = new HistoryRecord(poi);
        recordEntity.type = 1;
        recordEntity.timestamp = date.getTime();
        
        // Concatenating 1.0F gives "1.0", so with the values set above the string begins
        // 1_test_1.0_1.0_0_13000000000_. It then carries the full year, month+1, day and a time
        // with seconds, and ends with _0.
        String expect = 
                1+"_"+poiName+"_"+1.0F+"_"+1.0F+"_"+
                poiKind+"_"+categoryNumber+"_"+calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DATE)+
                "-"+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND)+"_"+0;
        System.out.println("expect="+expect);
                
        Assertion.a("普通电话解析",
                expect, 
                recordEntity.format(new Date(), Calendar.getInstance(), true));
        
        //恢复数据
        PoiPool.recycleNamedPoi(poi);
    }
}
