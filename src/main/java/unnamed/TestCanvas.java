package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jmunit.framework.cldc10.Test;

/**
 * Shows a test suite's progress bar, counts and elapsed time. All layout positions come from the
 * canvas size when the canvas is built, so a later size change does not move them.
 */
public final class TestCanvas
    extends Canvas implements CommandListener, Runnable {

    /** Bold font used for all text. */
    private final Font font =
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    /** Display width of the entire canvas. */
    private final int width = getWidth();

    /** Display height of the entire canvas. */
    private final int height = getHeight();

    /** X-coordinate of the left-most point of the progress bar. */
    private final int barLeft = width / 8;

    /** X-coordinate of the data values. */
    private final int valueX = width * 6 / 10;

    /** Y-coordinate of the top of the progress bar. */
    private final int barTop = height / 3;

    /** Maximum display width of the progress bar. */
    private final int barFullWidth = width * 3 / 4;

    /** Maximum display height of the progress bar. */
    private final int barHeight = height / 20;

    /** Y-coordinate of the "Pass" label. */
    private final int passY = height * 45 / 100;

    /** Y-coordinate of the "Fail" label. */
    private final int failY = height * 55 / 100;

    /** Y-coordinate of the "Error" label. */
    private final int errorY = height * 65 / 100;

    /** Y-coordinate of the "Total" label. */
    private final int totalY = height * 75 / 100;

    /** Y-coordinate of the "Time" label. */
    private final int timeY = height * 85 / 100;

    /** X-coordinate of the version string. */
    private final int versionX =
        (width - font.stringWidth(VersionInfo.getVersion())) / 2;

    /** Y-coordinate of the version string. */
    private final int versionY = height / 8;

    /** Title of the test suite being run. */
    private String title;

    /** Test suite being run. */
    private Test test;

    /** X-coordinate of the test suite title. */
    private int titleX;

    /** Y-coordinate of the test suite title. */
    private int titleY;

    /**
     * Creates a new test canvas for the specified test suite.
     *
     * @param title Title of the suite being tested.
     * @param testSuite Test suite being run through this canvas.
     */
    public TestCanvas(final String title, final Test testSuite) {
        super();

        this.title = title;
        this.test = testSuite;

        // Centres the title. A title wider than the canvas gives a negative x and starts off the
        // left edge.
        titleX = (width - font.stringWidth(title)) / 2;
        titleY = height / 5;

        setCommandListener(this);
        addCommand(new Command("Exit", Command.EXIT, 0));
        addCommand(new Command("Test", Command.OK, 1));
    }

    // inherit Javadoc
    public final void paint(final Graphics g) {
        //Wipe the previous canvas contents
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);

        // The bar stays green while every test so far has passed, and turns red after any failure.
        if(SessionStats.isPassing()) {
            g.setColor(0x00FF00);
        } else {
            g.setColor(0xFF0000);
        }

        //Draw the progress so far
        if(0 != SessionStats.getTotalCount()) {
            // Only reached when total is non-zero. Multiplying before dividing keeps precision:
            // with a full width of 180 and 30 of 120 run, the bar is 45 pixels.
            g.fillRect(barLeft, barTop,
                       barFullWidth * SessionStats.getRunCount() /
                       SessionStats.getTotalCount(), barHeight);
        }
        // The border is drawn after the fill, so the black outline stays on top.
        g.setColor(0x000000);
        //Draw the progress bar border
        g.drawRect(barLeft, barTop, barFullWidth, barHeight);

        g.setFont(font);
        //Version
        g.drawString(VersionInfo.getVersion(), versionX, versionY,
            Graphics.TOP | Graphics.LEFT);
        // Title
        g.drawString(title, titleX, titleY,
            Graphics.TOP | Graphics.LEFT);
        // Labels
        g.drawString("Pass:", barLeft, passY,
            Graphics.TOP | Graphics.LEFT);
        g.drawString("Fail:", barLeft, failY,
            Graphics.TOP | Graphics.LEFT);
        g.drawString("Error:", barLeft, errorY,
            Graphics.TOP | Graphics.LEFT);
        g.drawString("Total:", barLeft, totalY,
            Graphics.TOP | Graphics.LEFT);
        g.drawString("Time:", barLeft, timeY,
            Graphics.TOP | Graphics.LEFT);

        // Values
        g.drawString(String.valueOf(SessionStats.getPassCount()), valueX,
            passY, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(SessionStats.getFailCount()), valueX,
            failY, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(SessionStats.getErrorCount()), valueX,
            errorY, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(SessionStats.getTotalCount()), valueX,
            totalY, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(SessionStats.getElapsedMillis()) + "ms",
            valueX, timeY, Graphics.TOP | Graphics.LEFT);    }

    // inherit Javadoc
    public final void commandAction(final Command command,
                                    final Displayable displayable) {
        // Commands are matched by label, so any command other than "Exit" starts a run.
        if(command.getLabel().equals("Exit")) {
            // notifyDestroyed does not call destroyApp itself, so cleanup is called first.
            test.destroyApp(true);
            test.notifyDestroyed();
        } else {
            // A new thread is started on each press, so the event thread is free to repaint during
            // the run.
            new Thread(this).start();
        }
    }

    // inherit Javadoc
    public final void run() {
        // The statistics are started before the suite begins, so the elapsed time covers the whole
        // run.
        SessionStats.start();
        test.h();
    }
}
