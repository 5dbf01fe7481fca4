/*
 * Checks TimeoutTimer.isExpired using real sleeps against a 100 ms timeout, once after start and
 * once without ever calling start. Method a maps indexes 0 and 1 to these two tests, matching the
 * count 2 passed to the superclass.
 */
package com.mirora.util;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.TimeoutTimer;
import unnamed.AppException;

/**
 * 超时监听器的测试用例。
 * @see TimeoutTimer
*/
public class TimeGuardTest extends TestCase {

    public TimeGuardTest() {
        super(2,"TimeGuardTest");
    }

    public void a(int i) throws Throwable  {
        switch (i) {
        case 0:
            testExpiresAfterStart();
            break;
        case 1:
            testExpiredWithoutStart();
            break;
        }

    }

    private static void testExpiredWithoutStart() throws InterruptedException, AppException {    
        long timeout = 100;
        TimeoutTimer timer = new TimeoutTimer(timeout);
        // timeout - 100 is 0 ms, so the first check runs right after construction, before start is
        // ever called.
        Thread.sleep(timeout-100);
        Assertion.a("没调用start的话，应当认为已跳出监视区间！", timer.isExpired());
        Thread.sleep(timeout);
        Assertion.a("应当跳出了监视区间！", timer.isExpired());
    }

    private static void testExpiresAfterStart() throws InterruptedException, AppException {
        long timeout = 100;
        TimeoutTimer timer = new TimeoutTimer(timeout);
        timer.start();
        // Sleeping 0 ms checks right after start, well inside the 100 ms window; the second sleep
        // of 101 ms takes the total elapsed time just past it.
        Thread.sleep(timeout - 100);
        Assertion.b( "应当还没有跳出监视区间！", timer.isExpired());
        Thread.sleep(timeout + 1);
        Assertion.a( "应当跳出了监视区间！", timer.isExpired());
    }
}
