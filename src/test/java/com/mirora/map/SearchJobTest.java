package com.mirora.map;

import static com.mirora.map.MidpEnv.*;
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.function.Supplier;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import org.junit.Before;
import org.junit.Test;

/** Jobs through MainMIDlet: keyword, province-wide, quick and nearby search, my position, cancel, no network. */
public class SearchJobTest {
    MIDlet app;

    @Before
    public void fresh() throws Throwable {
        reload();
        app = startMap();
    }

    /** Chooses a main menu entry (left soft key on the map). */
    static void menu(int entry) throws Throwable {
        // The left soft key must open the main menu as a List; a mode that shows anything else
        // throws ClassCastException here.
        key(-6);
        ((List) current()).setSelectedIndex(entry, true);
        press("选择");
    }

    /** Runs the map's option menu item at this position (right soft key, down, fire). */
    static void option(int item) throws Throwable {
        key(-7);
        // Item 0 is the top entry, so item k takes k presses of down before fire.
        for (int i = 0; i < item; i++) key(-2);
        key(-5);
    }

    /** Types into the current TextBox or the Form's first field, then presses label. */
    static void type(String text, String label) throws Throwable {
        Displayable d = current();
        // A Form must hold its text field at index 0; any other item there throws
        // ClassCastException.
        if (d instanceof TextBox) ((TextBox) d).setString(text); else ((TextField) ((Form) d).get(0)).setString(text);
        press(label);
    }

    /** Asserts the alert shown and dismisses it. */
    static void alert(String text) throws Throwable {
        await("Alert", 20000);
        assertEquals(text, ((Alert) current()).getString());
        press("OK");
    }

    /** Waits for the result list; asserts its title and first row. */
    static List list(String title, String row) throws Throwable {
        await("List", 20000);
        List l = (List) current();
        assertEquals(title, l.getTitle());
        assertEquals(row, l.getString(0));
        return l;
    }

    /** Shows row i of the list on the map. */
    static void show(int i) throws Throwable {
        ((List) current()).setSelectedIndex(i, true);
        press("显示地图");
        await("MainScreen", 10000);
    }

    /** Map mode + selected POI's name, as MainScreen shows them. */
    String map() {
        try {
            Object s = call(get(app, "searchModel"), "getSelectedItem");
            // Gives the mode, then the selected name if there is one: "3 海龙电子城" with a selection,
            // "0" with none.
            return get(get(app, "mainScreen"), "mode") + (s == null ? "" : " " + call(s, "getName"));
        } catch (Throwable e) {
            // Reflection failures come back as text rather than an exception, so until() keeps
            // polling while the fields are not yet set.
            return e.toString();
        }
    }

    /** The results' page title. */
    String page() {
        try {
            return get(app, "searchModel").toString();
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** Waits until the value is as expected and the map is back on screen, then asserts both. */
    static void until(String expected, Supplier<String> value) throws Throwable {
        // Both conditions must hold within 10 s; the map coming back alone is not enough.
        waitFor(() -> { try { return expected.equals(value.get()) && current().getClass().getSimpleName().equals("MainScreen"); } catch (InterruptedException e) { return false; } }, 10000);
        // Asserting again after the wait reports the last value seen if the wait timed out.
        assertEquals(expected, value.get());
        assertEquals("MainScreen", current().getClass().getSimpleName());
    }

    @Test(timeout = 90000)
    public void keywordSearchPagesAndShowsOnMap() throws Throwable {
        menu(0);
        type("", "搜索");
        alert("请输入关键字");
        // The empty keyword is rejected before the '#' check; both alerts must be dismissed to
        // reach the next input.
        type("银行#", "搜索");
        alert("关键字含有非法字符");
        type("中关村", "搜索");
        // 13 hits at 9 per page: rows 1-9, then 10-13, and rows are numbered from 1 again on each
        // page.
        list("(1-9) 共 13条", "1 中关村广场购物中心");
        press("下页");
        list("(10-13) 共 13条", "1 海淀剧院");
        press("上页");
        list("(1-9) 共 13条", "1 中关村广场购物中心");
        show(2);
        assertEquals("3 海龙电子城", map());
        option(4); // 本页结果
        option(0); // 下一页
        until("(10-13) 共 13条", this::page);
        // Paging from the map's option menu leaves no item selected, so only the mode is shown.
        assertEquals("2", map());
        option(0); // 上一页
        until("(1-9) 共 13条", this::page);
        option(3); // 清除结果
        // Clearing the results resets the mode to 0 and empties the page title.
        assertEquals("0", map());
        assertEquals("", page());
    }

    @Test(timeout = 60000)
    public void provinceWideSearchReadsCompressedReply() throws Throwable {
        menu(0);
        type("火车站", "全国");
        // other cities' places too; the map is left in Beijing (tiles stored by a map moved away outlive reload())
        assertEquals("3 深圳火车站", list("(1-3) 共 3条", "1 上海火车站").getString(2));
    }

    @Test(timeout = 60000)
    public void quickSearchFromMap() throws Throwable {
        key(Canvas.KEY_NUM0);
        press("取消");
        await("MainScreen", 5000);
        key(Canvas.KEY_NUM0);
        type("天安门", "搜索");
        list("(1-4) 共 4条", "1 天安门");
    }

    @Test(timeout = 90000)
    public void nearbySearchAroundCentreAndNamedPlace() throws Throwable {
        menu(1);
        Form f = (Form) current();
        assertEquals("当前地图中心位置", ((TextField) f.get(0)).getString());
        ((ChoiceGroup) f.get(2)).setSelectedIndex(6, true); // 银行
        press("查询");
        list("(1-1) 共 1条", "1 当前地图中心位置");
        show(1);
        assertEquals("3 中国银行(王府井支行)", map());
        option(3); // 周边查询 around the selected POI
        assertEquals("中国银行(王府井支行)", ((TextField) ((Form) current()).get(0)).getString());
        type("无此地", "查询");
        alert("您指定的中心位置\"无此地\"没有匹配结果");
        menu(1);
        ((ChoiceGroup) ((Form) current()).get(2)).setSelectedIndex(1, true); // 餐饮
        type("北京大学", "查询");
        // A named centre place is listed first under this title and must be confirmed with 搜索
        // before the nearby search runs.
        list("请先确定中心位置", "1 北京大学");
        press("搜索");
        assertEquals("2 麦当劳(中关村店)", list("(1-1) 共 1条", "1 北京大学").getString(1));
        show(1);
        assertEquals("3 麦当劳(中关村店)", map());
    }

    @Test(timeout = 60000)
    public void myPositionFromCellTower() throws Throwable {
        String[] keys = {"mcc", "mnc", "LocAreaCode", "cid"}, cell = {"460", "00", "1011", "5401"};
        menu(4);
        // Without the four cell properties, locating fails with this alert and no request.
        alert("本机无法获取必要的参数信息，无法进行基站定位!");
        try {
            for (int i = 0; i < 4; i++) setSystemProperty(keys[i], cell[i]);
            menu(4);
            until("6 我的位置", this::map);
            Object home = call(get(app, "searchModel"), "getSelectedItem");
            assertEquals("误差范围 <=500米", call(home, "getTitle"));
            assertEquals(116.315f, (Float) get(home, "latitude"), 1e-4);
            assertEquals(14, get(get(app, "viewport"), "zoom"));
        } finally {
            // Cleared even when an assertion fails, so later tests see no cell.
            for (String k : keys) setSystemProperty(k, null);
        }
    }

    @Test(timeout = 60000)
    public void cancelledAndFailedSearchesLeaveAppUsable() throws Throwable {
        // Bound but never accepted, this socket lets the connection open while no reply ever
        // comes, so the search stays in progress until it is cancelled.
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("http.proxyPort", "" + silent.getLocalPort());
        try {
            menu(0);
            type("故宫", "搜索");
            await("ProgressBarCanvas", 5000);
            press("取消");
            await("MainScreen", 5000);
            call(load("unnamed.SearchManager"), "cancelSearch"); // a late second cancel, no search left to stop
            // Once this socket is closed, connections to the port are refused, which makes the
            // next search fail with the network alert.
            silent.close();
            menu(0);
            type("故宫", "搜索");
            alert("网络忙，请稍候再试！");
            await("MainScreen", 5000);
        } finally {
            // Points the proxy back at the map server, for the last search here and for later
            // tests.
            System.setProperty("http.proxyPort", "" + serverPort());
        }
        menu(0);
        type("故宫", "搜索");
        list("(1-2) 共 2条", "1 故宫博物院");
    }
}
