/*
 * Checks DeviceUtil.stripNonAlnum, which is expected to remove every character that is not an
 * ASCII letter or digit and keep the rest in their original order. Method a maps index 0 to the
 * unchanged-input case and index 1 to the filtering cases, matching the count 2 given to the
 * superclass.
 */
package com.mirora.util;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.DeviceUtil;
import unnamed.AppException;

/**
 * 系统平台信息监视的测试用例。
*/
public class PlatformGuardTest extends TestCase {

    public PlatformGuardTest() {
        super(2,"PlatformGuardTest");
    }

    public void a(int i) throws Throwable {
        switch(i){
        case 0:
            testFilterUnchangedAlnum();
            break;
        case 1:
            testFilterKeepsAlnum();
        }
    }

    private static void testFilterKeepsAlnum() throws AppException {
        // Spaces, underscores, '=', '#', '%', '^', '&', parentheses, '!', '~' and '-' all vanish,
        // while the letters and digits keep their relative order.
        String fitered = DeviceUtil.stripNonAlnum("65265 2652_=4554587438#%^&()_^%W!!~ddffd6541 5_f-5");
        Assertion.a("过滤后的结果应当仅含字母或数字","6526526524554587438Wddffd65415f5", fitered);
        fitered = DeviceUtil.stripNonAlnum("Nokia 6300/sp1");
        // A space and a slash are the only characters removed here.
        Assertion.a("过滤后的结果应当仅含字母或数字","Nokia6300sp1", fitered);
    }

    private static void testFilterUnchangedAlnum() throws AppException {
        String origin = "652652652ddffd65415f5";
        String filtered = DeviceUtil.stripNonAlnum(origin);
        Assertion.a("对于仅含数字或字母的字符串，过滤后的结果应当与原字符串相同",origin, filtered);
    }
}
