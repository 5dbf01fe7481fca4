package com.mirora.map;

import static com.mirora.map.MidpEnv.*;
import static org.junit.Assert.*;

import java.io.*;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import org.junit.Before;
import org.junit.Test;

/** Jobs through MainMIDlet: bus transfer, bus line, empty transfer fields. Data: stubs/server/mapserver/mapdata.txt. */
public class BusJobTest {

    MIDlet app;

    @Before
    public void fresh() throws Exception {
        reload();
    }

    /** Main menu → 公交查询 → item i of the bus menu. */
    void busMenu(int i) throws Throwable {
        // Opens the main menu; its item 2 leads to the bus menu, then item i is chosen there.
        key(-6);
        call(current(), "setSelectedIndex", 2, true);
        press("选择");
        call(current(), "setSelectedIndex", i, true);
        press("选择");
    }

    TextField field(int i) throws Throwable {
        return (TextField) ((Form) current()).get(i);
    }

    /** Fills the transfer form and presses 查询; waits for the reply's screen. */
    String query(String start, String end) throws Throwable {
        field(0).setString(start);
        field(1).setString(end);
        press("查询");
        return await("MainScreen|RouteSelectForm|Alert", 20000);
    }

    Object screen(String field) throws Throwable {
        return get(current(), field);
    }

    String alert() throws Throwable {
        return ((Alert) current()).getString();
    }

    /** The alert's OK: back to the screen under it. */
    void dismiss(Displayable under) {
        // Stands in for the alert's OK by putting the screen under it back directly.
        Display.getDisplay(app).setCurrent(under);
    }

    String record(int id) throws Throwable {
        // Record bytes go through ByteCodec.decrypt before the UTF string in them can be read.
        byte[] b = (byte[]) call(load("unnamed.ByteCodec"), "decrypt", call(load("unnamed.RmsStore"), "loadRecord", id));
        return new DataInputStream(new ByteArrayInputStream(b)).readUTF();
    }

    @Test(timeout = 120000)
    public void transferShowsPlansCandidatesNoDataAndOffersLastEnds() throws Throwable {
        app = startMap();
        busMenu(1);
        assertEquals("MainScreen", query("西单", "动物园"));
        // Plans were found: the map is in mode 4 and the bus service's status is 2.
        assertEquals(4, screen("mode"));
        Object bus = get(app, "busService");
        assertEquals(2, get(bus, "status"));
        // -7 opens the map's options, -5 picks the entry under the cursor.
        key(-7);
        key(-5); // 方案列表
        List plans = (List) current();
        assertTrue(plans.size() > 1);
        assertEquals("共有" + plans.size() + "个换乘方案", plans.getTitle());
        assertTrue(plans.getString(0).startsWith("方案1: 特4路：西单上车"));
        plans.setSelectedIndex(1, true);
        press("地图");
        assertEquals(4, screen("mode"));
        assertEquals(1, get(bus, "selectedIndex"));
        key(-7);
        key(-5);
        press("返回");
        assertEquals("动物园", field(1).getString());
        // An ambiguous start gives RouteSelectForm with candidate stops instead of plans.
        assertEquals("RouteSelectForm", query("天安门", "动物园"));
        ChoiceGroup from = (ChoiceGroup) ((Form) current()).get(0);
        assertTrue(from.size() > 1);
        assertEquals("天安门西", from.getString(0));
        press("查询");
        await("MainScreen", 20000);
        assertEquals(4, screen("mode"));

        // a found place as start (14): the form keeps the end, the located start finds plans
        call(app, "onResult", 6, null);
        field(0).setString("故宫");
        press("搜索");
        await("List", 20000);
        press("显示地图");
        key(-7);
        key(-5); // 设为起点
        assertEquals("故宫博物院", field(0).getString());
        assertEquals("动物园", field(1).getString());
        press("查询");
        await("MainScreen", 20000);
        assertEquals(4, screen("mode"));

        // onResult 25 picks a city, as startMap does with 1; city 5 has no bus data.
        call(app, "onResult", 25, 5); // 杭州: no bus lines
        busMenu(1);
        assertEquals("Alert", query("西湖", "断桥"));
        assertEquals("本区域暂无公交数据！", alert());

        // next start: the last typed ends come back from the server, kept in records 3 and 7, offered in the form
        restart();
        app = startMap();
        busMenu(1);
        assertEquals("西湖", field(0).getString());
        assertEquals("断桥", field(1).getString());
        assertEquals("西湖", record(3));
        assertEquals("断桥", record(7));
    }

    @Test(timeout = 90000)
    public void lineSearchPagesShowsLineAndItsStations() throws Throwable {
        app = startMap();
        busMenu(0);
        Displayable form = current();
        press("查询");
        // An empty line name is refused before any search.
        assertEquals("请输入线路名称", alert());
        dismiss(form);
        field(0).setString("路");
        press("查询");
        await("LineScreen", 20000);
        // Pages hold five lines, so six matches give pages 1-5 and 6-6.
        assertEquals("(1-5) 共 6条", current().getTitle());
        press("下一页");
        await("LineScreen", 20000);
        assertEquals("(6-6) 共 6条", current().getTitle());
        assertEquals("320路", ((List) current()).getString(0));
        press("上一页");
        await("LineScreen", 20000);
        ((List) current()).setSelectedIndex(1, true);
        press("地图");
        Displayable map = current();
        // Mode 5 shows a whole line; choosing a station switches to mode 7 at zoom 13.
        assertEquals(5, get(map, "mode"));
        key(-7);
        key(-5); // 站点列表
        List stations = (List) current();
        assertEquals("27路", stations.getTitle());
        assertEquals(7, stations.size());
        stations.setSelectedIndex(2, true);
        press("显示地图");
        assertEquals(7, get(map, "mode"));
        assertEquals(13, get(get(app, "viewport"), "zoom"));
        Object line = call(get(app, "lines"), "getSelected");
        assertEquals("木樨地", call(call(line, "currentPoint"), "getName"));
        key(-7);
        key(-5); // 下一站
        assertEquals("三里河", call(call(line, "currentPoint"), "getName"));
        key(-7);
        // -2 moves the options cursor down one entry.
        key(-2);
        key(-5); // 上一站
        assertEquals("木樨地", call(call(line, "currentPoint"), "getName"));
        key(-7);
        key(-2);
        key(-2);
        key(-5); // 返回列表
        assertEquals("27路", current().getTitle());
        // The station list comes back with the earlier choice still selected.
        assertEquals(2, ((List) current()).getSelectedIndex());
        press("返回");
        press("返回");
        field(0).setString("1"); // a new search, then back to the map: the old line's info is gone
        press("查询");
        await("LineScreen", 20000);
        press("返回");
        press("返回");
        assertEquals(false, get(map, "infoShown"));
    }

    @Test(timeout = 60000)
    public void emptyStartOrEndIsRefused() throws Throwable {
        app = startMap();
        busMenu(1);
        Displayable form = current();
        assertEquals("Alert", query("", "动物园"));
        assertEquals("请输入起点", alert());
        dismiss(form);
        // An end of blanks only counts as empty.
        assertEquals("Alert", query("西单", " "));
        assertEquals("请输入终点", alert());
        // After both refusals the bus service's status is still -1.
        assertEquals(-1, get(get(app, "busService"), "status"));
    }
}
