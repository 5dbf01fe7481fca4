/*
 * Drives RouteSearch through requestRoute with pairs of MapItem places. It reads startCandidates,
 * endCandidates, plans and status after HttpUtilityFactoryTest.waitForUtilityIdle returns. A
 * name-only request is expected to give candidate station lists, no plans and status 1. A request
 * with coordinates is expected to give plans and empty candidate lists. Names without stations are
 * expected to give one candidate per side, no plans and status 1. The planner field is shared by
 * every case run on this test object.
 */
package com.mirora.map.models;

import com.mirora.map.io.HttpUtilityFactoryTest;

import java.io.IOException;
import java.util.Vector;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.LogCommandHandler;
import unnamed.Log;
import unnamed.MapItem;
import unnamed.RouteSearch;

/**
 * 公交换乘测试，包括起点、终点的站点、路径列表等
 */
public class BusTransferModelTest extends TestCase {
    
    public RouteSearch planner = RouteSearch.getInstance(
            new LogCommandHandler());
    
    public BusTransferModelTest() {
        super(3, "BusTransferModelTest");
    }

    public final void test(int testNumber) throws Throwable {
        switch(testNumber) {
        case 0:
            testSearch();
            return;
        case 1:
            testSearchWithCoordinates();
            return;
        case 2:
            testSearchNoStations();
            return;
        }
    }
    
    /**
     * 只有名称时返回站点列表；传入非法的验证NPE异常
     * 
     * @throws AppException
     * @throws IOException 
     */
    public final void testSearch() throws AppException, IOException {
        MapItem pvd1 = new MapItem();
        pvd1.setName("北京西站");
        
        MapItem pvd2 = new MapItem();
        pvd2.setName("北京展览馆");
        planner.requestRoute(pvd1, pvd2);
        // Results are read only after waitForUtilityIdle, so the checks see the planner state left
        // by this request.
        HttpUtilityFactoryTest.waitForUtilityIdle();
        
        Assertion.a("起点站点列表应当数目大于0！",
                planner.startCandidates.size() > 0);
        Assertion.a("终点站点列表应当数目大于0！",
                planner.endCandidates.size() > 0);
        // Per the message, status 1 marks the station-list kind of result, and plans are expected
        // to be empty with it.
        Assertion.a("方案数目应当等于0！", 0, planner.plans.size());
        Assertion.a("本次搜索结果应当是站点列表！",
                1,
                planner.status);
            
        // 非法输入检测
        MapItem pvdEmpty1 = new MapItem();
        MapItem pvdEmpty2 = new MapItem();
        pvd2.setName("北京展览馆");
        // If requestRoute with two unnamed MapItems returns without a NullPointerException, the
        // check carrying the message requiring a POI name is reached; the catch is the path the
        // test expects.
        try {
            planner.requestRoute(pvdEmpty1, pvdEmpty2);
            HttpUtilityFactoryTest.waitForUtilityIdle();
            Assertion.a("必须设置POI名称");
        } catch (NullPointerException pe) {
            Assertion.a(true);
        }
    }

    /**
     * 带坐标搜索时直接返回方案
     * 
     * @throws AppException
     * @throws IOException 
     */
    public final void testSearchWithCoordinates() throws AppException, IOException {
        MapItem start = new MapItem();
        start.setName("北京西站南广场");
        // The values are parsed with Float.parseFloat, so the fields hold the nearest float rather
        // than the exact decimal.
        start.latitude = Float.parseFloat("116.31459");
        start.longitude = Float.parseFloat("39.89158");
        
        MapItem end = new MapItem();
        end.setName("北京展览馆宾馆写字楼");
        end.latitude = Float.parseFloat("116.33972");
        end.longitude = Float.parseFloat("39.94035");
        
        planner.requestRoute(start, end);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        
        Assertion.a(" 起点站点数为0", 0, planner.startCandidates.size());
        Assertion.a("终点站点数为0！", 0, planner.endCandidates.size());
        Assertion.a(planner.plans.size() > 0);
        // Here status is expected to differ from 1, the value the name-only search produced.
        Assertion.b(1 != planner.status);
    }
    
    /**
     * 没有公交站点时，不会返回起点、终点备选地点列表，也没有方案
     * 
     * @throws AppException 
     * @throws IOException 
     */
    public final void testSearchNoStations() throws AppException, IOException {
        // 起点终点无公交站点
        MapItem noStationStart = new MapItem();
        noStationStart.setName("8777777");
        MapItem noStationEnd = new MapItem();
        noStationEnd.setName("9999999");
        planner.requestRoute(noStationStart, noStationEnd);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        
        // Each side is expected to yield exactly one candidate even when its name has no station,
        // together with no plans and status 1.
        Assertion.a(1, planner.startCandidates.size());
        Assertion.a(1, planner.endCandidates.size());
        Assertion.a(0, planner.plans.size());
        Assertion.a(1,
                planner.status);
        
        Vector stations = planner.plans;
        Log.debug("stations len: " + stations.size());
        
        // 起点无公交站，终点有公交站点
        noStationEnd.setName("中关村");
        // The same two MapItem objects are renamed and sent again; the expected results stay the
        // same whichever side has stations.
        planner.requestRoute(noStationStart, noStationEnd);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        Assertion.a(1, planner.startCandidates.size());
        Assertion.a(1, planner.endCandidates.size());
        Assertion.a(0, planner.plans.size());
        Assertion.a(1,
                planner.status);
        
        // 起点有公交站，终点无公交站点
        noStationStart.setName("中关村");
        noStationEnd.setName("9999999");
        planner.requestRoute(noStationStart, noStationEnd);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        Assertion.a(1, planner.startCandidates.size());
        Assertion.a(1, planner.endCandidates.size());
        Assertion.a(0, planner.plans.size());
        Assertion.a(1,
                planner.status);
    }
}
