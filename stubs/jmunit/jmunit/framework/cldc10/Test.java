// Stand-in for JMUnit 1.x (cldc10) Test: a MIDlet that shows unnamed.TestCanvas, whose "Test" command runs h().
package jmunit.framework.cldc10;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.TestCanvas;

public abstract class Test extends MIDlet {

    /** Canvas showing the counters, repainted after each test. */
    static Canvas screen;

    protected final String name;

    protected Test(String name) { this.name = name; }

    /** Runs all tests. */
    public abstract void h();

    public String getName() { return name; }

    protected void startApp() {
        if (screen == null) {
            screen = new TestCanvas(name, this);
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() { }

    public void destroyApp(boolean unconditional) { }
}
