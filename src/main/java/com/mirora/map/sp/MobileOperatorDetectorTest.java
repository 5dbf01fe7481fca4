/*
 * Exercises SmsCarrierUtil, which decides from the SMS centre number (smsc) and the MMS centre
 * address (mmsc) whether SMS is allowed and which carrier name to report. The utility holds smsc
 * and mmsc as static state set through setSmsc and setMmsc, so each detection test sets both
 * values before it calls checkSmsAllowed, and i resets both to null. The cases cover argument
 * checks (null gives NullPointerException, empty or unsuitable strings give
 * IllegalArgumentException), smsc validation, storing and reading back the smsc, and the fallback
 * rules that apply when the smsc is null.
 */
package com.mirora.map.sp;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.SmsCarrierUtil;

/**
 * 运营商探测器测试包
 */
public class MobileOperatorDetectorTest extends TestCase {

    public MobileOperatorDetectorTest() {
        // Eleven tests are registered, matching cases 0 to 10 in test.
        super(11, "MobileOperatorDetectorTest");
    }

    public final void test(int testNumber) throws Throwable {
        switch (testNumber) {
        case 0: testSmscValidity(); break;
        case 1: testNullSmscThrows(); break;
        case 2: testEmptySmscThrows(); break;
        case 3: testSmscRetrieval(); break;
        case 4: testSmscCarrierMatches(); break;
        case 5: testCarrierFromUrl(); break;
        case 6: testNullNumberThrows(); break;
        case 7: testEmptyNumberThrows(); break;
        case 8: testDetectMyuni(); break;
        case 9: testDetectUnknown(); break;
        case 10: testDetectMonternet(); break;
        }
    }

    private static void testEmptyNumberThrows() throws AppException {
        try {
            // A plain digit string and the empty string must both be rejected with
            // IllegalArgumentException instead of returning false.
            SmsCarrierUtil.isMonternetMmsc("96855664");
            Assertion.fail("应当抛出非法参数异常异常");
        } catch (IllegalArgumentException e) {
            Assertion.assertTrue(true);
        }
        try {
            SmsCarrierUtil.isMonternetMmsc("");
            Assertion.fail("应当抛出非法参数异常异常");
        } catch (IllegalArgumentException e) {
            Assertion.assertTrue(true);
        }
    }

    /**
     * 测试 null 作为参数导致 NPE.
     *
     */
    private static void testNullNumberThrows() throws AppException {
        try {
            // Null is not treated as a non-matching address; it must raise NullPointerException.
            SmsCarrierUtil.isMonternetMmsc(null);
            Assertion.fail("应当抛出空指针异常");
        } catch (NullPointerException e) {
            Assertion.assertTrue(true);
        }
    }

    private static void testDetectMonternet() throws AppException {
        SmsCarrierUtil.setMmsc("http://mmsc.monternet.com.cn");
        // With no smsc the decision falls to the mmsc: a monternet address allows SMS, and the
        // reported name is the fixed value JMECarrier.
        SmsCarrierUtil.setSmsc(null);
        boolean checked = SmsCarrierUtil.checkSmsAllowed();
        Assertion.assertTrue("无法读取短信中心号码,但是可读取到彩信中心网址时，运营商由彩信中心网址决定", checked);
        Assertion.assertEquals("无法读取短信中心号码,但是可读取到彩信中心网址时,返回短信中心号为约定的",
                "JMECarrier", SmsCarrierUtil.getCarrierName());
    }

    private static void testDetectMyuni() throws AppException {
        SmsCarrierUtil.setMmsc("http://mmsc.myuni.com.cn");
        // Same fallback as the monternet case, but a myuni address makes checkSmsAllowed return
        // false while the name is still JMECarrier.
        SmsCarrierUtil.setSmsc(null);
        boolean checked = SmsCarrierUtil.checkSmsAllowed();
        Assertion.assertFalse("无法读取短信中心号码,但是可读取到彩信中心网址时，运营商由彩信中心网址决定", checked);
        Assertion.assertEquals("无法读取短信中心号码,但是可读取到彩信中心网址时,返回短信中心号为约定的",
                "JMECarrier", SmsCarrierUtil.getCarrierName());

    }

    private static void testDetectUnknown() throws AppException {
        SmsCarrierUtil.setMmsc(null);
        // With both values null, the check defaults to allowed and the name is JMEUnkownCarrier,
        // spelled exactly as the utility returns it.
        SmsCarrierUtil.setSmsc(null);
        boolean checked = SmsCarrierUtil.checkSmsAllowed();
        Assertion.assertTrue("无法读取短信中心号码与彩信中心网址时，认为运营商是移动的", checked);
        Assertion.assertEquals("无法读取短信中心号码与彩信中心网址时,返回短信中心号为约定的",
                "JMEUnkownCarrier", SmsCarrierUtil.getCarrierName());
    }

    private static void testCarrierFromUrl() throws AppException {
        // The match does not depend on a .cn suffix: mmsc.monternet.com counts as monternet, while
        // mmsc.myuni.com.cn does not.
        Assertion.assertTrue("验证移动彩信中心号所属的运营商",
                SmsCarrierUtil.isMonternetMmsc("http://mmsc.monternet.com"));
        Assertion.assertFalse("验证移动彩信中心号所属的移动运营商",
                SmsCarrierUtil.isMonternetMmsc("http://mmsc.myuni.com.cn"));
    }

    /////////////////////////////////////////
    // 1, SMSC 号码有效性检查

    private static void testEmptySmscThrows() throws AppException {
        try {
            // The empty string must raise IllegalArgumentException; the failure message states
            // that an smsc shorter than 9 characters is not allowed.
            SmsCarrierUtil.isSmscValid("");
            Assertion.fail("smsc长度不能小于9!");
        } catch (IllegalArgumentException e) {
            Assertion.assertTrue(true);
        }
    }

    private static void testNullSmscThrows() throws AppException {
        try {
            SmsCarrierUtil.isSmscValid(null);
            Assertion.fail("smsc不能为null!");
        } catch (NullPointerException e) {
            Assertion.assertTrue(true);
        }
    }

    /**
     * 测试运营商判断功能
     *
     */
    private static void testSmscCarrierMatches() throws AppException {
        // With the +86 or 0086 prefix removed, the first four numbers begin 1380 and the last four
        // begin 1301. Only the first group is expected to allow SMS.
        String[] smscs = {"+8613800270500", "+8613800210500", "13800270500", "13800210500", "+8613010314500",
                "008613010314500", "+8613010360500", "008613010360500"};
        boolean[] expected = new boolean[] {
            true, true, true, true, // cmcc
            false, false, false, false, // not cmcc
        };
        for (int i = 0; i < smscs.length; i++) {
            String s = smscs[i];
            SmsCarrierUtil.setSmsc(s);
            boolean e = expected[i];
            boolean r = SmsCarrierUtil.checkSmsAllowed();
            Assertion.assertEquals("验证第" + i + "个smsc对应的运营商", e, r);
        }
    }


    /**
     * 测试设置/读取SMSC 功能
     *
     */
    private static void testSmscRetrieval() throws AppException {
        String[] smscs = {"+8613800270500", "+8613800210500", "13800270500", "13800210500", "+8613010314500",
                "008613010314500", "+8613010360500", "008613010360500"};
        for (int i = 0; i < smscs.length; i++) {
            String s = smscs[i];
            // getSmsc must return the stored string unchanged, prefix included, so neither setting
            // nor reading the smsc normalises it.
            SmsCarrierUtil.setSmsc(s);
            String r = SmsCarrierUtil.getSmsc();
            Assertion.assertEquals("验证第" + i + "个smsc",
                    s, r);
        }
    }

    private static void testSmscValidity() throws AppException {
        String[] smscs = {"+8613800270500", "+8613800210500", "13800270500", "13800210500", "+8613010314500",
                "008613010314500", "+8613010360500", "008613010360500"};
        boolean[] expected = new boolean[] {
            true, true, true, true,
            false, false, false, false,
        };
        for (int i = 0; i < smscs.length; i++) {
            String s = smscs[i];
            boolean e = expected[i];
            // For these eight numbers, isSmscValid must give the same true/false split as
            // checkSmsAllowed gives in testSmscCarrierMatches.
            boolean r = SmsCarrierUtil.isSmscValid(s);
            Assertion.assertEquals("验证第" + i + "个smsc", e, r);
        }
    }

    // 清除测试中设置的短信中心号码与彩信中心网址
    public final void i() {
        SmsCarrierUtil.setSmsc(null);
        SmsCarrierUtil.setMmsc(null);
    }
}
