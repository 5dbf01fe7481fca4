/*
 * Checks District's child handling. Children added through addChild are expected in ascending code
 * order, both in the children Vector and through getChild. findChildById is expected to return
 * null for an id that was not added. Each test builds its own parent, so the cases share no state.
 */
package com.mirora.map.models;

import java.util.Vector;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.District;

public class AdminDistrictTest extends TestCase {

    public AdminDistrictTest() {
        super(3, "AdminDistrictTest");
    }

    public final void test(int testNumber) throws Throwable {
        switch(testNumber) {
        case 0:
            testFindMissingReturnsNull();
            return;
        case 1:
            testSortedByIndex();
            return;
        case 2:
            testSortedInsert();
            return;
        default:
            return;
        }
    }
    
    /**
     * 验证，插入孩子后，孩子列表按存放顺序是升序的
     * 
     * @throws AppException
     */
    private static void testSortedInsert() throws AppException {
        District air = new District(0, 1, "中");
        // Twenty children are added, with the first argument rising from 0 to 19 and the second
        // falling from 20 to 1; the loop below compares all 19 adjacent pairs.
        for (int i=0; i<20; i++) {
            air.addChild(new District(i, 20-i, "孩子"+i));
        }
        Vector children = air.children;
        District child1, child2;
        for (int i=0; i<19; i++) {
            child1 = (District)children.elementAt(i);
            child2 = (District)children.elementAt(i+1);
            Assertion.a("热点应但是升序的", (child1.code < child2.code));
        }
    }
    
    /**
     * 验证，按Index顺序取出的孩子是升序的
     * 
     * @throws AppException
     */
    private static void testSortedByIndex() throws AppException {
        District air = new District(0, 1, "中");
        for (int i=0; i<20; i++) {
            // The same twenty children as in testSortedInsert, but the order is read through
            // getChild instead of the children Vector.
            air.addChild(new District(i, 20-i, "孩子"+i));
        }
        District child1, child2;
        for (int i=0; i<19; i++) {
            child1 = air.getChild(i);
            child2 = air.getChild(i + 1);
            Assertion.a("热点应但是升序的", (child1.code < child2.code));
        }
    }
    
    private static void testFindMissingReturnsNull() throws AppException {
        District air = new District(0, 1, "中");
        air.addChild(new District(2, 1, "中"));
        // The single child is built from (2, 1, ...) and the lookup asks for 1; the message
        // expects null when no child matches.
        Assertion.a("找不到指定孩子时，应当返回null", air.findChildById(1));
    }
}
