/*
 * Checks that Priority ordering through compareByPriority follows raisePriority. Two freshly built
 * anonymous Priority instances compare equal. After one of them calls raisePriority, it compares
 * greater and the other compares less. Only case 0 of test(int) runs any checks.
 */
package com.mirora.map.mapdownload;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.Priority;

public class DownloadJobTest extends TestCase {
    
    public DownloadJobTest() {
        super(1, "DownloadJobTest");
    }

    public final void test(int testNumber) throws Throwable {
        switch(testNumber) {
        case 0:
            testComparePriority();
            break;
        case 1:
            break;
        }
    }
    
    /**
     * 验证任务比较是否依赖优先级
     * 
     * @throws AppException 
     */
    private void testComparePriority() throws AppException {
        // describe is the only member these anonymous subclasses supply, and returning null keeps
        // the pair identical, so any change in comparison comes from raisePriority alone.
        Priority job2 = new Priority() {
            public final String describe() {
                return null;
            }
        };
        Priority job3 = new Priority() {
            public final String describe() {
                return null;
            }
        };
        Assertion.a("map job compare depend on priority", job3.compareByPriority(job2) == 0);
        job3.raisePriority();
        // Both directions are checked, so a comparison that changed only one side's result would
        // not pass.
        Assertion.a("map job compare depend on priority", job3.compareByPriority(job2) > 0);
        Assertion.a("map job compare depend on priority", job2.compareByPriority(job3) < 0);
        
        // 第二组任务比较
        Priority job4 = new Priority() {
            public final String describe() {
                return null;
            }
        };
        Priority job5 = new Priority() {
            public final String describe() {
                return null;
            }
        };
        Assertion.a("map job compare depend on priority", job5.compareByPriority(job4) == 0);
        job5.raisePriority();
        Assertion.a("map job compare depend on priority", job5.compareByPriority(job4) > 0);
        Assertion.a("map job compare depend on priority", job4.compareByPriority(job5) < 0);
    }
}
