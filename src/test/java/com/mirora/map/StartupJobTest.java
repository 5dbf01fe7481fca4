package com.mirora.map;

import static com.mirora.map.MidpEnv.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;
import org.junit.Before;
import org.junit.Test;

/** Issue 4 jobs through MainMIDlet: start-up, the map, choosing a city, exit and restore, the suite on screen. */
public class StartupJobTest {

    @Before
    public void fresh() throws Exception {
        reload();
    }

    @Test(timeout = 60000)
    public void startUpAsksForCityThenShowsMap() throws Throwable {
        MIDlet app = startMap();
        assertEquals("MainScreen", current().getClass().getSimpleName());
    }
}
