/*
 * Tests SmsPayment, which keeps its trial state in static fields set through setConfig with an
 * SmsConfig. The enabled flag selects the trial mode. When it is true, the trial lasts pickValue
 * days from the first server time and is checked with updateRemaining. When it is false, the trial
 * allows pickValue uses, counted down by consume. A pickValue of -1 with enabled true means the
 * app is free. Further tests cover saving and loading the first server time, and the request key
 * built from the config.
 */
package com.mirora.map.sp;

import java.io.IOException;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppConfig2;
import unnamed.AppException;
import unnamed.DateTime;
import unnamed.SmsConfig;
import unnamed.SmsPayment;

/**
 * SP功能测试。
 *
 */
public class SPTest extends TestCase {

    public SPTest() {
        super(6, "SPTest");
    }

    public final void test(int testNumber) throws Throwable {
        switch(testNumber) {
        case 0: testTrialPeriodRestrictions(); break;
        case 1: testSmsContent(); break;
        case 2: testTimeCount(); break;
        case 3: testPermanentFree(); break;
        case 4: testTrialBoundary(); break;
        case 5: testTrialDaysCountdown(); break;
        }
    }

    private static void testTrialPeriodRestrictions() throws AppException {
        SmsConfig sc = new SmsConfig();
        sc.enabled = false;
        sc.pickValue = 5;
        SmsPayment.setConfig(sc);

        try {
            // enabled false selects the count mode, so the day-based check must throw
            // IllegalStateException.
            SmsPayment.updateRemaining(new DateTime());
            Assertion.fail("按次试用时不能调用SP.inTrialPeriod(ServerTime)方法");
        } catch (IllegalStateException e) {
            Assertion.assertTrue(true);
        }
        sc.enabled = true;
        sc.pickValue = 5;
        SmsPayment.setConfig(sc);
        try {
            // In day mode, the count-based consume must also throw IllegalStateException.
            SmsPayment.consume();
            Assertion.fail("按day试用时不能调用SP.consumeATrialTime()方法");
        } catch (IllegalStateException e) {
            Assertion.assertTrue(true);
        }
    }

    private static void testTrialDaysCountdown() throws AppException {
        SmsConfig sc = new SmsConfig();
        sc.enabled = false;
        sc.pickValue = 5;
        SmsPayment.setConfig(sc);
        // With pickValue 5, uses remain after 0, 1 and 4 calls to consume, and the fifth call uses
        // them up.
        boolean r = SmsPayment.hasRemaining();
        Assertion.assertTrue("还应当还可试用", r);
        SmsPayment.consume();
        r = SmsPayment.hasRemaining();
        Assertion.assertTrue("应当还可试用", r);
        SmsPayment.consume();
        SmsPayment.consume();
        SmsPayment.consume();
        r = SmsPayment.hasRemaining();
        Assertion.assertTrue("应当还可试用", r);
        SmsPayment.consume();
        r = SmsPayment.hasRemaining();
        Assertion.assertFalse("过了试用期，不能试用", r);
    }

    private static void testTrialBoundary() throws AppException {
        DateTime startTime = new DateTime(2008, 1, 9, 2, 2, 5);
        SmsConfig sc = new SmsConfig();
        sc.enabled = true;
        // percisely 5 days
        sc.pickValue = 5;
        SmsPayment.setConfig(sc);
        // The first server time marks the start of the trial. updateRemaining measures each given
        // time against it and stores the day count that getRemaining returns.
        SmsPayment.setFirstServerTime(startTime);
        boolean r = SmsPayment.updateRemaining(startTime);
        Assertion.assertTrue("验证此刻落在试用期内！", r);
        Assertion.assertEquals("验证当时对应的剩下天数", 5, SmsPayment.getRemaining());
        // 相差 1 小时
        r = SmsPayment.updateRemaining(new DateTime(2008, 1, 9, 3, 2, 5));
        Assertion.assertTrue("验证当天在试用期内！", r);
        Assertion.assertEquals("验证当天对应的剩下天数", 5, SmsPayment.getRemaining());
        // 临界，最后一天，差一秒满试用期
        r = SmsPayment.updateRemaining(new DateTime(2008, 1, 14, 2, 2, 4));
        Assertion.assertTrue("验证差一秒钟满试用期时也在试用期内！", r);
        Assertion.assertEquals("验证差一秒钟满试用期时对应的剩下天数", 1, SmsPayment.getRemaining());
        // 满试用期后不应当在试用期内。
        r = SmsPayment.updateRemaining(new DateTime(2008, 1, 14, 2, 2, 5));
        Assertion.assertFalse("验证正点满试用期时不在试用期内！", r);
        Assertion.assertEquals("验证正点满试用期时对应的剩下天数", 0, SmsPayment.getRemaining());
    }


    private static void testPermanentFree() throws AppException {
        SmsConfig sc = new SmsConfig();
        sc.enabled = true;
        // -1 marks the permanently free case, while 5 is an ordinary trial that is not free.
        sc.pickValue = -1;
        SmsPayment.setConfig(sc);
        Assertion.assertTrue("验证永久免费！", SmsPayment.isFree());
        sc.pickValue = 5;
        SmsPayment.setConfig(sc);
        Assertion.assertFalse("验证非永久免费！", SmsPayment.isFree());
    }

    private static void testTimeCount() throws IOException, AppException {
        DateTime daty = new DateTime(2008, 1, 9, 2, 2, 5);
        SmsPayment.setFirstServerTime(daty);
        // The first server time must keep its date through serialize and then load. This is
        // checked both by a day difference of zero and by its day field still being 9.
        byte[] data = SmsPayment.serialize();
        SmsPayment.load(data);
        Assertion.assertEquals("时间数目应当不变！", 0, daty.daysBetween(SmsPayment.firstServerTime));
        // 验证明确的时间
        Assertion.assertEquals("时间数目应当不变！", 9, SmsPayment.firstServerTime.day);
    }

    /**
     * 测试短信内容正确性
     *
     */
    private static void testSmsContent() throws AppException {
        SmsConfig sc = new SmsConfig();
        // The expected key joins symbol and typeCode, then level, the application id and a
        // trailing 0, with underscores between them.
        String expected = sc.symbol + sc.typeCode
                + "_" + sc.level + "_"
                + AppConfig2.getAppId() + "_" + 0;
        System.out.println(expected);
        Assertion.assertEquals("验证短信内容（不含SP指令）", expected, SmsPayment.buildRequestKey(sc));
    }
}
