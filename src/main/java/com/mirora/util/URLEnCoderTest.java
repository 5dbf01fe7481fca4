/*
 * Checks UrlEncoder.encode with UTF-8 against two fixed strings. Each Chinese character becomes
 * three percent-escaped bytes in uppercase hex, while digits and ASCII letters pass through
 * unchanged. The arrays exps, encoded and acts are parallel, indexed by i.
 */
package com.mirora.util;

import java.io.UnsupportedEncodingException;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.UrlEncoder;

/**
 * URL编码器的测试用例。
 * @see UrlEncoder
*/
public class URLEnCoderTest extends TestCase {

    public URLEnCoderTest() {
        super(1,"URLEnCoderTest");
    }

    public void a(int i) throws Throwable{
        switch (i) {
        case 0:
            testUrlEncoding();
        }
    }

    public static void testUrlEncoding() throws UnsupportedEncodingException, AppException {
        String[] exps = new String[] {
                "中国",
                "中12xy国", //验证了数字和正常的英文是可以逐字符转移的(编码正确)。
        };
        String[] acts = new String[exps.length];
        String[] encoded = new String[] {
                "%E4%B8%AD%E5%9B%BD",
                "%E4%B8%AD12xy%E5%9B%BD", // 未转译字符被保留
        };

        for (int i = 0; i < exps.length; i++) {
            // Each result is stored in acts at the same index as its input and its expected
            // encoding.
            acts[i] = UrlEncoder.encode(exps[i], "UTF-8");
            Assertion.a("解析不正确！",encoded[i],acts[i]);
        }
    }

}
