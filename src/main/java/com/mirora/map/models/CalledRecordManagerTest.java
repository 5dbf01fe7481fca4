/*
 * Checks HistoryStore's two lists. save(false, ...) is expected to add to loadRecords and
 * save(true, ...) to loadFeedback, without touching the other list. Each case first calls clearAll
 * and checks that both lists are empty, so the expected counts start from zero. Saving the same
 * HistoryRecord twice is expected to add two entries, and testNormalAndFlight alternates the two
 * kinds to show that the counts move independently. Named POIs come from PoiPool and go back
 * through recycleNamedPoi at the end of the cases that use one.
 */
package com.mirora.map.models;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.HistoryRecord;
import unnamed.HistoryStore;
import unnamed.MapItem;
import unnamed.PoiPool;

public class CalledRecordManagerTest extends TestCase {
    
    public CalledRecordManagerTest() {
        super(3, "CalledRecordManagerTest");
    }

    public final void test(int testNumber) throws Throwable {
        switch(testNumber) {
        case 0:
            testFlightOnly();
            return;
        case 1:
            testNormalOnly();
            return;
        case 2:
            testNormalAndFlight();
            return;
        }
    }
    
    private static void testNormalAndFlight() throws AppException 
    {
        // The expected counts assume empty lists, which the two checks after clearAll confirm;
        // without it, entries saved by another case would shift every number.
        HistoryStore.clearAll();
        Assertion.a("清空后，应当清空任何拨打电话的信息",
                0, HistoryStore.loadFeedback().size());
        Assertion.a("清空后，应当清空任何拨打电话的信息",
                0, HistoryStore.loadRecords().size());
        
        String poiName = "test";
        String categoryNumber = "13000000000";
        byte poiKind = 0;
        MapItem poi = PoiPool.obtainNamedPoi();
        poi.setName(poiName);
        poi.latitude = 1;
        poi.longitude = 1;
        poi.setCategory(categoryNumber);
        poi.setKind(poiKind);
        
        HistoryRecord normalRecord = new HistoryRecord(poi);
        
        HistoryRecord flightRecord = new HistoryRecord();
        
        //首先查询普通拨打电话
        HistoryStore.save(false, normalRecord);
        // The first save is the normal kind: records go from 0 to 1 while feedback stays at 0.
        Assertion.a("普通预订后，普通电话应当多了一条信息",
                1, HistoryStore.loadRecords().size());
        Assertion.a("普通预订后,航班电话信息不会增加",
                0, HistoryStore.loadFeedback().size());
        
        //再查询航班预定的电话
        HistoryStore.save(true, flightRecord);
        Assertion.a("航班预订后，普通电话不会变多了一条信息",
                1, HistoryStore.loadRecords().size());
        Assertion.a("航班预订后,航班信息会增加",
                1, HistoryStore.loadFeedback().size());
        
        //再查询普通拨打电话
        HistoryStore.save(false, normalRecord);
        // The counts become 2 records and 1 feedback here, then 2 and 2 after the next save, so
        // each save moves only its own list by one.
        Assertion.a("普通预订后，普通电话应当多了一条信息",
                2, HistoryStore.loadRecords().size());
        Assertion.a("普通预订后,航班电话信息不会增加",
                1, HistoryStore.loadFeedback().size());
        
        //再查询航班预定的电话
        HistoryStore.save(true, flightRecord);
        Assertion.a("航班预订后，普通电话不会变多了一条信息",
                2, HistoryStore.loadRecords().size());
        Assertion.a("航班预订后,航班信息会增加",
                2, HistoryStore.loadFeedback().size());
        
        //恢复数据
        PoiPool.recycleNamedPoi(poi);
    }

    /*
     * 不断拨打普通电话，查询普通电话会不断增加，而航班电话不会变化
     */
    private static void testNormalOnly() throws AppException 
    {
        HistoryStore.clearAll();
        Assertion.a("清空后，应当清空任何拨打电话的信息",
                0, HistoryStore.loadFeedback().size());
        Assertion.a("清空后，应当清空任何拨打电话的信息",
                0, HistoryStore.loadRecords().size());
        
        String poiName = "test";
        String categoryNumber = "13000000000";
        byte poiKind = 0;
        MapItem poi = PoiPool.obtainNamedPoi();
        poi.setName(poiName);
        poi.latitude = 1;
        poi.longitude = 1;
        poi.setCategory(categoryNumber);
        poi.setKind(poiKind);
        
        HistoryRecord normalRecord = new HistoryRecord(poi);
        
        //首先查询普通拨打电话
        HistoryStore.save(false, normalRecord);
        Assertion.a("普通预订后，普通电话应当多了一条信息",
                1, HistoryStore.loadRecords().size());
        Assertion.a("普通预订后,航班电话信息不会增加",
                0, HistoryStore.loadFeedback().size());
        
        //再查询普通拨打电话
        HistoryStore.save(false, normalRecord);
        
        Assertion.a("普通预订后，应当多了一条信息",
                2, HistoryStore.loadRecords().size());
        Assertion.a("普通预订后,航班电话信息不会增加",
                0, HistoryStore.loadFeedback().size());
        
        //恢复数据
        PoiPool.recycleNamedPoi(poi);
    }
    
    private static void testFlightOnly() throws AppException
    {
        HistoryStore.clearAll();
        
        HistoryRecord flightRecord = new HistoryRecord();
        Assertion.a("清空后，应当清空任何拨打电话的信息",
                0, HistoryStore.loadFeedback().size());
        Assertion.a("清空后，应当清空任何拨打电话的信息",
                0, HistoryStore.loadRecords().size());
        
        //首先查询航班预定的电话
        HistoryStore.save(true, flightRecord);
        // Only the flight list is expected to grow: it reaches 1 after the first save and 2 after
        // the second, while records stay at 0.
        Assertion.a("航班预订后，应当多了一条信息",
                1, HistoryStore.loadFeedback().size());
        Assertion.a("航班预订后,普通电话信息不会增加",
                0, HistoryStore.loadRecords().size());
        
        //再次查询航班预定的电话
        HistoryStore.save(true, flightRecord);
        Assertion.a("航班预订后，应当多了一条信息",
                2, HistoryStore.loadFeedback().size());
        Assertion.a("航班预订后,普通电话信息不会增加",
                0, HistoryStore.loadRecords().size());
    }
}
