/*
 * Pins down how DateTime.daysBetween counts days: the result is the receiver's date minus the
 * argument's date in whole days, so its sign follows the call order, and a gap shorter than a day
 * gives 0 in either direction.
 */
package com.mirora.map.models.response;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.DateTime;

public class ServerTimeTest extends TestCase {

    public ServerTimeTest() {
        super(2, "ServerTimeTest");
    }

    public final void test(int testNumber) throws Throwable {
        switch (testNumber) {
        case 0: testDayDifference(); break;
        case 1: testHoursDifference(); break;
        }
    }

    private static void testHoursDifference() throws AppException {
        DateTime before = new DateTime(2008, 1, 9, 2, 2, 5);
        DateTime after = new DateTime(2008, 1, 9, 2, 5, 5);
        // Jan 9 02:02:05 and 02:05:05 are three minutes apart, so the partial day comes out as 0
        // rather than 1 or -1.
        int differ = before.daysBetween(after);
        Assertion.assertEquals("验证误差从0到1天之间的情况", 0, differ);
        differ = after.daysBetween(before);
        Assertion.assertEquals("验证误差在0到-1天之间的情况", 0, differ);
    }

    private static void testDayDifference() throws AppException {
        DateTime m = new DateTime(2008, 1, 15, 2, 2, 5);
        DateTime f = new DateTime(2008, 1, 9, 2, 2, 5);
        // Jan 15 minus Jan 9, both at 02:02:05, gives 6, and swapping the receiver and argument
        // gives -6.
        int differ = m.daysBetween(f);
        Assertion.assertEquals("验证天数的正整差", 6, differ);
        differ = f.daysBetween(m);
        Assertion.assertEquals("验证天数的负整差", -6, differ);
    }
}
