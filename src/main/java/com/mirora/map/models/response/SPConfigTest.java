/*
 * Checks that a default SmsConfig survives serialization: it is written with toBytes, read back
 * with fromBytes, and the round trip runs twice so that bytes written by a restored object must
 * also load. The final copy must match the original in limit, typeCode, pickValue, level and
 * symbol.
 */
package com.mirora.map.models.response;

import java.io.IOException;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.SmsConfig;

public class SPConfigTest extends TestCase {

    public SPConfigTest() {
        // JMUnit is told there is one test, so test only ever receives number 0.
        super(1, "SPConfigTest");
    }

    public final void test(int testNumber) throws Throwable {
        switch (testNumber) {
        case 0: checkSerializationRoundTrip(); break;
        }
    }

    private static void checkSerializationRoundTrip() throws IOException, AppException {
        SmsConfig sc = new SmsConfig();
        byte[] bytes = sc.toBytes();
        SmsConfig restored = SmsConfig.fromBytes(bytes);
        bytes = restored.toBytes();
        SmsConfig restored2 = SmsConfig.fromBytes(bytes);
        Assertion.assertEquals(sc.limit, restored2.limit);
        Assertion.assertEquals(sc.typeCode, restored2.typeCode);
        Assertion.assertEquals(sc.pickValue, restored2.pickValue);
        Assertion.assertEquals(sc.level, restored2.level);
        Assertion.assertEquals(sc.symbol, restored2.symbol);
    }
}
