package com.mirora.map;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.microedition.midlet.MIDlet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** Runs the JMUnit com.mirora.map.Suite in the headless emulator, one JUnit case per JMUnit test, in Suite order. */
@RunWith(Parameterized.class)
public class JMUnitSuiteTest {

    private static MIDlet suite;

    @Rule
    public final Timeout timeout = Timeout.builder().withTimeout(60, TimeUnit.SECONDS).withLookingForStuckThread(true).build();

    private final String name;
    private final Object test;
    private final int number;

    public JMUnitSuiteTest(String name, Object test, int number) {
        this.name = name;
        this.test = test;
        this.number = number;
    }

    @Parameters(name = "{0}")
    public static List<Object[]> cases() throws Throwable {
        // Runs while parameters are collected, before any case; the suite is kept for run().
        suite = MidpEnv.create(System.getProperty("midp.suite", "com.mirora.map.Suite"));
        List<Object[]> cases = new ArrayList<>();
        // One case per test index of each JMUnit test, named getName#n, in Suite order.
        for (int k = 0; k < (Integer) MidpEnv.call(suite, "size"); k++) {
            Object test = MidpEnv.call(suite, "testAt", k);
            for (int n = 0; n < (Integer) MidpEnv.call(test, "countTests"); n++) {
                cases.add(new Object[] {MidpEnv.call(test, "getName") + "#" + n, test, n});
            }
        }
        return cases;
    }

    @Test
    public void run() throws Throwable {
        // The Timeout rule runs each case on a thread of its own, which needs the suite's MIDlet
        // context set again.
        MidpEnv.use(suite);
        Throwable t = (Throwable) MidpEnv.call(test, "runOne", number);
        if (t != null) {
            // AppException reports as a failure; anything else as an error keeping the cause.
            Throwable report = t.getClass().getName().equals("unnamed.AppException")
                    ? new AssertionError(name + ": " + t.getMessage()) : new Exception(name + ": " + t, t);
            // The trace points at where the JMUnit test threw, not at this method.
            report.setStackTrace(t.getStackTrace());
            throw report;
        }
    }
}
