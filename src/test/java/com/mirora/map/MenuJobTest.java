package com.mirora.map;

import static com.mirora.map.MidpEnv.*;
import static org.junit.Assert.*;

import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import mapserver.MapServer;
import org.junit.*;

/** Jobs through MainMIDlet: dialling and the hotline, sharing by SMS, update check, help, the SMS-billed trial. */
public class MenuJobTest {

    @Before
    public void fresh() throws Exception {
        reload();
    }

    @After
    public void serverBack() {
        // MapServer's static settings outlive a test; reset them so the next test sees the default
        // server.
        MapServer.daysAhead = MapServer.versionsAhead = 0;
    }

    /** The text a Form (first item) or Alert shows. */
    static String text(Displayable d) {
        Object o = d instanceof Form ? ((Form) d).get(0) : d;
        return o instanceof Alert ? ((Alert) o).getString() : o instanceof StringItem ? ((StringItem) o).getText() : "" + d;
    }

    static void see(String expected) throws Throwable {
        waitFor(() -> {
            try {
                // A screen without a first item throws; treat that as not shown yet and keep
                // polling.
                return expected.equals(text(current()));
            } catch (Exception e) {
                return false;
            }
        }, 20000);
        // Checked again so a timeout fails showing the expected and the shown text.
        assertEquals(expected, text(current()));
    }

    static void menu(MIDlet app, int item) throws Throwable {
        // onResult 1 brings up the main menu, a List.
        call(app, "onResult", 1, null);
        ((List) current()).setSelectedIndex(item, true);
        press("选择");
    }

    static void show(MIDlet app, String poi) throws Throwable {
        call(app, "onResult", 7, poi); // what PlaceQueryForm sends
        await("List", 20000);
        press("显示地图");
        await("MainScreen", 5000);
        key(-7); // options
    }

    static int calls(String store) throws Throwable {
        return ((Vector<?>) call(load("unnamed.HistoryStore"), store)).size();
    }

    @Test(timeout = 60000)
    public void dialsPoiAndHotlineThenMapComesBack() throws Throwable {
        MIDlet app = startMap();
        show(app, "午门");
        // 午门 has no phone number, so there is no 拨打电话 entry.
        assertFalse(((Hashtable<?, ?>) get(current(), "menuCodes")).containsKey("拨打电话"));
        key(-7);
        call(app, "onResult", 42, null);
        // Nothing dialled and no call record saved yet.
        assertEquals(0, REQUESTS.size() + calls("loadRecords"));
        show(app, "中山公园");
        key(-2);
        key(-2);
        key(-5); // 拨打电话
        // platformRequest only records the URL; the emulator returns false to the app.
        assertEquals("[tel:010-66055431]", "" + REQUESTS);
        assertEquals(1, calls("loadRecords"));
        // A screen reporting isShown false stands for the phone's call screen in front; the app
        // has to bring the map back by itself.
        Display.getDisplay(app).setCurrent(new Form("通话中") {
            public boolean isShown() {
                return false; // the phone's call screen in front
            }
        });
        await("", 5000); // the anonymous call screen
        await("MainScreen", 15000);
        menu(app, 5);
        press("确定");
        // Menu item 5 dials the hotline, which stores a feedback record instead of a call record.
        assertEquals("tel:4000000000", REQUESTS.get(1));
        assertEquals(1, calls("loadFeedback"));
        await("MainScreen", 5000);
    }

    @Test(timeout = 60000)
    public void shareRefusesShortNumberAndCannotSend() throws Throwable {
        MIDlet app = startMap();
        menu(app, 6);
        Form form = (Form) current();
        TextField phone = (TextField) form.get(0);
        phone.setString("123");
        press("发送");
        // Numbers shorter than 7 digits are refused before any sending.
        see("对方号码长度不得小于7");
        Display.getDisplay(app).setCurrent(form);
        await("ShareSmsForm", 5000);
        phone.setString("13800138000");
        press("发送");
        // A valid number gets as far as sending, which fails here.
        see("发送短信失败，可能信号不好，请稍后再试！");
    }

    @Test(timeout = 60000)
    public void manualUpdateCheckThenDownload() throws Throwable {
        MIDlet app = startMap();
        menu(app, 7);
        see("当前版本已经是最新版本！");
        // With one version ahead on the server the check offers a download.
        MapServer.versionsAhead = 1;
        menu(app, 7);
        await("DownloadTask", 10000);
        press("下载");
        assertEquals("[http://download.mapservice.example/MapApp/1.8J/TigerMap.jad]", "" + REQUESTS);
        // Downloading hands the JAD URL to the platform and ends the app.
        assertTrue(DESTROYED.contains(app));
    }

    @Test(timeout = 60000)
    public void helpAndBackToMenu() throws Throwable {
        MIDlet app = startMap();
        menu(app, 8);
        assertEquals("帮助", current().getTitle());
        assertTrue(text(current()).contains("左软键：主菜单"));
        press("返回");
        // Back returns to the menu with 帮助 still selected.
        assertEquals(8, ((List) current()).getSelectedIndex());
    }

    /** A new start of the program on the same record stores, the server clock days ahead. */
    static MIDlet restart(int days) throws Throwable {
        // The server clock runs this many days ahead; trial days count from the first start.
        MapServer.daysAhead = days;
        MidpEnv.restart();
        return start("com.mirora.map.MainMIDlet");
    }

    @Test(timeout = 120000)
    public void trialDaysRunOutAndStaysUnpaid() throws Throwable {
        restart(0);
        see("您还可试用本软件7天!");
        restart(3);
        see("您还可试用本软件4天!");
        restart(8);
        see("试用期已满。发送2条短信（每条2元）即可继续使用老虎地图。");
        press("确认");
        see("发送短信失败，可能信号不好，请稍后再试！");
        // Back on day 0 after expiry the app still asks for payment, since the record stores are
        // kept over restarts.
        restart(0);
        see("为正常使用本软件，您共须缴费4.0元,您还须通过短信渠道发送短信2条。每条短信收费2.0元。");
        press("确认");
        see("发送短信失败，可能信号不好，请稍后再试！");
        assertEquals("ConfirmForm", current().getClass().getSimpleName());
    }
}
