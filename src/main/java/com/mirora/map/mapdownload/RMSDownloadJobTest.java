/*
 * Checks that TileKey.buildPath(9656562, 54546464, 15) yields AppConfig's download base URL
 * followed by 15/965656_5454646/2_4.png.
 */
package com.mirora.map.mapdownload;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppConfig;
import unnamed.AppException;
import unnamed.TileKey;

public class RMSDownloadJobTest extends TestCase {
    
    public RMSDownloadJobTest() {
        super(1, "RMSDownloadJobTest");
    }

    public final void test(int testNumber) throws Throwable {
        switch(testNumber) {
        case 0:
            testUrl();
            break;
        case 1:
            break;
        }
    }
    
    /**
     * 测试URL拼装是否正确
     * 
     * @throws AppException
     */
    private static void testUrl() throws AppException {
        // Worked from the arguments: 9656562 is 965656 with last digit 2, 54546464 is 5454646 with
        // last digit 4, and 15 leads the path.
        String expect = AppConfig.getDownloadBaseUrl()+"15/965656_5454646/2_4.png";
        Assertion.a("验证URL", expect, TileKey.buildPath(9656562, 54546464, 15));
    }
}
