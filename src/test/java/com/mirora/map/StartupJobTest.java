package com.mirora.map;

import static com.mirora.map.MidpEnv.*;
import static org.junit.Assert.*;

import java.io.*;
import java.util.Vector;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import org.junit.Before;
import org.junit.Test;

/** Jobs through MainMIDlet: start-up, the map, choosing a city, exit and restore, the suite on screen. */
public class StartupJobTest {

    @Before
    public void fresh() throws Exception {
        reload();
    }

    static byte[] record(int id) throws Throwable {
        return (byte[]) call(load("unnamed.RmsStore"), "loadRecord", id);
    }

    static String city() throws Throwable {
        return (String) call(load("unnamed.AppConfig2"), "getCityName");
    }

    /** Selects row i of the current List and presses its command. */
    static void pick(int i, String label) throws Throwable {
        ((List) current()).setSelectedIndex(i, true);
        press(label);
    }

    /** White street pixels of the map as the screen paints it now. */
    static int streets(Displayable map) throws Throwable {
        // Counts only the top height-40 rows, the same rows shown() reads, so the two counts are
        // comparable.
        Image img = Image.createImage(map.getWidth(), map.getHeight() - 40);
        call(map, "paint", img.getGraphics());
        return white(img, img.getHeight());
    }

    /** The same on the device's screen, which shows what the app last asked to be repainted. */
    static int shown(Displayable map) {
        return white(SCREEN.getDisplayImage(), map.getHeight() - 40);
    }

    static int white(Image img, int height) {
        int[] px = new int[img.getWidth() * height];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), height);
        int n = 0;
        for (int p : px) {
            // The alpha byte is masked off, so only pure white RGB counts.
            n += (p & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }
        return n;
    }

    /** Waits until the map's tile buffer has all its tiles in (downloaded tiles are stored then). */
    static boolean tilesIn() throws Throwable {
        Object buffer = get(get(current(), "mapView"), "buffer");
        // Gives up after 20 s; callers that ignore the result carry on with whatever tiles are in.
        return waitFor(() -> { try { return (Boolean) call(buffer, "isIdle"); } catch (Throwable t) { return false; } }, 20000);
    }

    static Object viewport() throws Throwable {
        return get(current(), "viewport");
    }

    @Test(timeout = 60000)
    public void startUpAsksForCityThenShowsMap() throws Throwable {
        start("com.mirora.map.MainMIDlet");
        assertEquals("SplashScreen", current().getClass().getSimpleName());
        await("ConfirmForm", 20000);
        assertEquals("您还可试用本软件7天!", ((StringItem) ((Form) current()).get(0)).getText());
        // Record 8 must already hold this byte once the confirm form is shown, before any key is
        // pressed.
        assertArrayEquals(new byte[] {101}, record(8));
        press("确认");
        await("CityScreen", 20000);
        call(load("unnamed.RmsStore"), "storeRecord", 4, new byte[] {0, 3, 0, 0, 0}); // recent cities cut short
        assertEquals("选择省份", current().getTitle());
        assertEquals(1, ((Vector<?>) call(current(), "getCommands")).size()); // no way back on a first start
        pick(0, "选择");
        assertEquals("北京", current().getTitle());
        pick(0, "选择");
        await("MainScreen", 10000);
        assertEquals("北京", city());
        // The five-byte record written above has been replaced by this six-byte one after the city
        // was chosen.
        assertArrayEquals(new byte[] {0, 1, 0, 0, 0, 1}, record(4));
        assertEquals(0, ((Vector<?>) get(load("unnamed.PagedList"), "emptyList")).size());
        assertEquals(0, record(2).length);
    }

    @Test(timeout = 90000)
    public void mapDrawsTilesPansZoomsAndFollowsTheCentreCity() throws Throwable {
        startMap();
        Displayable map = current();
        Object vp = viewport();
        assertTrue("tiles drawn", waitFor(() -> { try { return streets(map) > 500; } catch (Throwable t) { return false; } }, 20000));
        int x = (Integer) get(vp, "offsetX");
        key(-4);
        // One press of key -4 moves offsetX by exactly 30.
        assertEquals(x + 30, get(vp, "offsetX"));
        key(Canvas.KEY_STAR);
        assertEquals(13, get(vp, "zoom"));
        for (int i = 0; i < 6; i++) {
            key(Canvas.KEY_POUND);
        }
        assertEquals(5, get(vp, "zoom"));
        for (int i = 0; i < 4; i++) {
            // At zoom 5, four presses of down move the centre far enough to change the city to 上海.
            key(-2);
        }
        assertTrue("centre city", waitFor(() -> { try { return city().equals("上海"); } catch (Throwable t) { return false; } }, 20000));
        key(-6);
        assertEquals("主菜单", current().getTitle());
    }

    @Test(timeout = 60000)
    public void cityMenuMovesTheMapAndRemembersRecentCities() throws Throwable {
        startMap();
        for (int i = 1; i <= 2; i++) {
            key(-6);
            pick(3, "选择");
            pick(1, "选择");
            pick(i, "选择");
            pick(0, "选择");
            await("MainScreen", 10000);
            assertTrue("all tiles in, so stored", tilesIn());
            Thread.sleep(400); // as a user would, past the map's next 300 ms tick
        }
        assertEquals("广州", city());
        Object gz = get(viewport(), "offsetX");
        assertArrayEquals(new byte[] {0, 2, 0, 0, 0, 2, 0, 0, 0, 3}, record(4));
        key(-6);
        pick(3, "选择");
        pick(0, "选择");
        List recent = (List) current();
        assertEquals("广州上海", recent.getString(0) + recent.getString(1));
        pick(1, "切换");
        await("MainScreen", 10000);
        assertEquals("上海", city());
        // Switching back to 上海 moves the viewport away from 广州's offset.
        assertNotEquals(gz, get(viewport(), "offsetX"));
        Displayable map = current();
        // The painted map and the device screen must match, which proves the stored tiles were
        // repainted and not only drawn off-screen.
        assertTrue("stored tiles on the screen", waitFor(() -> { try { int n = streets(map); return n > 500 && n == shown(map); } catch (Throwable t) { return false; } }, 5000));
    }

    @Test(timeout = 90000)
    public void exitSavesTheMapAndTheNextStartRestoresIt() throws Throwable {
        MIDlet app = startMap();
        key(-4);
        key(Canvas.KEY_STAR);
        Object vp = viewport();
        tilesIn();
        // Record 2 must hold these four ints in this order, big-endian as DataInputStream reads
        // them.
        int[] saved = {(Integer) get(vp, "offsetX"), (Integer) get(vp, "offsetY"), 13, 1};
        key(-6);
        // Row 9 of the main menu exits and destroys the MIDlet.
        pick(9, "选择");
        assertTrue(DESTROYED.contains(app));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record(2)));
        for (int v : saved) {
            assertEquals(v, in.readInt());
        }
        restart();
        app = start("com.mirora.map.MainMIDlet");
        await("ConfirmForm", 20000);
        press("确认");
        // Either screen passes this wait; the viewport below must still match the saved one.
        await("MainScreen|CityScreen", 20000);
        vp = viewport();
        assertArrayEquals(saved, new int[] {(Integer) get(vp, "offsetX"), (Integer) get(vp, "offsetY"), (Integer) get(vp, "zoom"), 1});
        assertEquals("北京", city());
        key(-7); // options, 退出, then the prompt
        for (int i = 0; i < 3; i++) {
            key(-2);
        }
        key(-5);
        assertEquals("确定要退出老虎地图吗？", ((StringItem) ((Form) current()).get(0)).getText());
        press("确定");
        assertTrue(DESTROYED.contains(app));
    }

    @Test(timeout = 120000)
    public void suiteShowsTheCountsAfterTest() throws Throwable {
        MIDlet suite = start("com.mirora.map.Suite");
        await("TestCanvas", 5000);
        Class<?> stats = load("unnamed.SessionStats");
        int total = (Integer) call(stats, "getTotalCount");
        assertTrue(total > 100);
        press("Test");
        // The total is read before the run, so all tests must be counted by their constructors; a
        // run may take up to 100 s.
        assertTrue(waitFor(() -> { try { return total == (Integer) call(stats, "getRunCount"); } catch (Throwable t) { return false; } }, 100000));
        assertEquals(total, (Integer) call(stats, "getPassCount") + (Integer) call(stats, "getFailCount")
                + (Integer) call(stats, "getErrorCount")); // pass + fail + error as on screen
        press("Exit");
        assertTrue(DESTROYED.contains(suite));
    }
}
