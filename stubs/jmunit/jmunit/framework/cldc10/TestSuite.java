// Stand-in for JMUnit 1.x (cldc10) TestSuite: a MIDlet holding tests added with a(Test); h() runs them in order.
package jmunit.framework.cldc10;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public abstract class TestSuite extends Test {

    private final Vector tests = new Vector();

    /** The emulator's MIDletBridge (the MIDlet class loader has its own copy) and this suite's MIDlet access in it. */
    private Class bridge;
    private Object access;

    public TestSuite(String name) {
        super(name);
        try {
            bridge = Class.forName("org.microemu.MIDletBridge", true, MIDlet.class.getClassLoader());
            access = bridge.getMethod("getMIDletAccess", new Class[0]).invoke(null, new Object[0]);
        } catch (Throwable e) {
            access = null;
        }
    }

    /** Adds a test; the test, a MIDlet, took the thread's MIDlet context over when constructed: give it back to the suite. */
    public void a(Test test) {
        tests.addElement(test);
        try {
            bridge.getMethod("registerMIDletAccess", new Class[] {access.getClass().getSuperclass()})
                .invoke(null, new Object[] {access});
        } catch (Throwable e) {
            // not in MicroEmulator
        }
    }

    public int size() { return tests.size(); }

    public Test testAt(int k) { return (Test) tests.elementAt(k); }

    public void h() {
        for (int k = 0; k < tests.size(); k++) {
            testAt(k).h();
        }
    }
}
