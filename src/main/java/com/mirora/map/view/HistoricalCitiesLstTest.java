/*
 * Exercises the recent-city history with four tests: two reverse a ten-element Vector in place,
 * and two push integers into the history and read it back. The dispatcher a maps test numbers 0 to
 * 3 onto the private tests, and the constructor's count of 4 matches those four cases.
 * testContains and testCapacityLimit both write to RecentCityList and then reload it, so any
 * history already stored is part of what they read. containsValue is their shared helper for
 * scanning a reloaded Vector.
 */
package com.mirora.map.view;

import com.mirora.map.models.PagizedModeTest;

import java.util.Vector;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.RecentCityList;
import unnamed.RmsStore;

public class HistoricalCitiesLstTest extends TestCase
{

    public HistoricalCitiesLstTest()
    {
        super(4, "HistoricalCitiesLstTest");
    }

    public final void a(int testNumber) throws Throwable
    {
        switch (testNumber)
        {
            case 0:
                testContains();
                break;
            case 1:
                testCapacityLimit();
                break;
            case 2:
                testReverse();
                break;
            case 3:
                testDoubleReverse();
                break;
        }
    }

    private static void testDoubleReverse() throws AppException
    {
        Vector t1 = new Vector(10);
        PagizedModeTest.fillRecords(10, t1);
        RecentCityList.reverse(t1);
        // The second call must undo the first, so the loop below expects element i to hold the
        // Integer i again.
        RecentCityList.reverse(t1);
        Assertion.a("两次反转不改变大小", 10, t1.size());
        for (int i = 0; i < t1.size(); i++)
        {
            Assertion.a("两次反转成功，状态回归", i, ((Integer)t1.elementAt(i)).intValue());
        }
    }

    private static void testReverse() throws AppException
    {
        Vector t1 = new Vector(10);
        PagizedModeTest.fillRecords(10, t1);
        RecentCityList.reverse(t1);
        Assertion
                .a("反转不改变大小", 10, t1.size());
        for (int i = 0; i < t1.size(); i++)
        {
            // For ten elements, position 9 - i must hold i: index 0 holds 9 and index 9 holds 0.
            Assertion.a("反转成功", i, ((Integer)t1.elementAt(9 - i)).intValue());
        }
    }

    private static void testCapacityLimit() throws AppException
    {
        int maxHistory = RecentCityList.getMaxHistory();
        for (int i = 0; i < maxHistory; i++)
        {
            RecentCityList.addHistory(i);
        }
        // The loop has filled maxHistory entries, so this value is one past the limit. For a limit
        // of 5, the values 0 to 5 go in, and the list must end with 5 entries that include 5 but
        // not 0.
        RecentCityList.addHistory(maxHistory);
        Vector history = RecentCityList.loadHistory();
        Assertion.a("始终不能超过最大条数 ", maxHistory, history.size());
        Assertion.b("原来第一条应当被挤出去了", containsValue(0, history));
        Assertion.a("最后一条应当是加入的", containsValue(maxHistory, history));
    }

    /**
     * Linear scan that returns on the first match and gives false for an empty Vector. Each
     * element is cast to Integer, so a null element or one of another type throws instead of being
     * skipped.
     */
    private static boolean containsValue(int value, Vector elements)
    {
        Integer temp;
        for (int i = 0; i < elements.size(); i++)
        {
            temp = (Integer)elements.elementAt(i);
            if (temp.intValue() == value)
            {
                return true;
            }
        }
        return false;
    }

    private static void testContains() throws AppException
    {
        RecentCityList.addHistory(1);
        Vector history = RecentCityList.loadHistory();
        Assertion.a("应当找到了" + 1, containsValue(1, history));

        RecentCityList.addHistory(2);
        history = RecentCityList.loadHistory();
        Assertion.a("应当找到了" + 2, containsValue(2, history));
    }

    // Stores an empty record under id 4
    public final void i()
    {
        RmsStore.storeRecord(4, new byte[0]);
    }

    // Stores an empty record under id 4
    public final void j()
    {
        RmsStore.storeRecord(4, new byte[0]);
    }

}
