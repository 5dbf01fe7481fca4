// Stand-in for JMUnit 1.x (cldc10) TestCase: n numbered tests a(int) or test(int), set-up i()/setUp(), tear-down j()/tearDown(); counts in unnamed.SessionStats.
package jmunit.framework.cldc10;

import unnamed.AppException;
import unnamed.SessionStats;

public abstract class TestCase extends Test {

    private final int count;

    public TestCase(int count, String name) {
        super(name);
        this.count = count;
        SessionStats.addTests(count);
    }

    public int countTests() { return count; }

    /** Test number n: tests override this or test(int). */
    public void a(int n) throws Throwable { test(n); }

    public void test(int n) throws Throwable { throw new AppException(name + ": no test " + n); }

    public void i() throws Throwable { setUp(); }

    public void setUp() throws Throwable { }

    public void j() throws Throwable { tearDown(); }

    public void tearDown() throws Throwable { }

    /** Runs test n between set-up and tear-down and counts it: null if passed, else the AppException (fail) or other Throwable (error). */
    public Throwable runOne(int n) {
        Throwable t = null;
        try {
            i();
            try {
                a(n);
            } finally {
                j();
            }
        } catch (Throwable e) {
            t = e;
            System.out.println(name + " #" + n + ": " + e);
        }
        SessionStats.recordRun();
        if (t == null) {
            SessionStats.recordPass();
        } else if (t instanceof AppException) {
            SessionStats.recordFailure();
        } else {
            SessionStats.recordError();
        }
        SessionStats.updateElapsed();
        if (screen != null) {
            screen.repaint();
        }
        return t;
    }

    public void h() {
        for (int n = 0; n < count; n++) {
            runOne(n);
        }
    }
}
