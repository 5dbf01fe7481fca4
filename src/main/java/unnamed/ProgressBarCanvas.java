/*
 * A waiting canvas that draws a title band, wrapped text and a progress bar while it counts
 * elapsed seconds through a Timer. onEvent counts each type-300 message as one second. The timer
 * runs between start2 or showNotify and hideNotify, so time spent hidden is not counted. When the
 * count reaches the limit, the canvas cancels itself and sends 202 to the listener, while the
 * cancel command sends 201. Both paths test and set the cancelled flag under this object's lock,
 * so at most one of the two messages is ever sent.
 */
package unnamed;

import com.mirora.map.MainMIDlet;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 等待提示：标题、说明文字和进度条；到时发 Message(202)，取消命令发 Message(201)。
 */
public final class ProgressBarCanvas extends Canvas implements CommandListener, TaskListener {

    private String title;
    private String text;
    /**
     * The limit in ticks; Long.MAX_VALUE means no limit, so onEvent only repaints and never
     * finishes.
     */
    private long seconds;
    /**
     * Ticks counted so far; it also drives the bar in paint.
     */
    private long elapsed;
    private TaskListener listener;
    private Command cancelCommand;
    /**
     * Non-null only while counting; stopTimer clears it so that startTimer can build a fresh Timer
     * later.
     */
    private Timer timer;
    /**
     * Nothing ever resets this flag: once set, startTimer refuses to start and onEvent drops every
     * tick.
     */
    private boolean cancelled;

    public ProgressBarCanvas(String title, String text, long seconds, String cancelLabel, TaskListener listener) {
        this.title = title;
        this.text = text;
        this.seconds = seconds;
        this.listener = listener;
        // Without a label there is no command and no command listener, so the wait ends only by
        // timeout or an outside cancel().
        if (cancelLabel != null) {
            cancelCommand = new Command(cancelLabel, Command.CANCEL, 0);
            addCommand(cancelCommand);
            setCommandListener(this);
        }
    }

    /** 显示并开始计时 */
    public void start2() {
        MainMIDlet.setScreen(this);
        startTimer();
    }

    /** 停止计时（不再发任何消息） */
    public synchronized void cancel() {
        cancelled = true;
        stopTimer();
    }

    private synchronized void startTimer() {
        // The null check keeps calls from both start2 and showNotify down to a single Timer.
        if (timer == null && !cancelled) {
            timer = new Timer();
            // The first tick comes after one second, then one every second.
            timer.schedule(new TickTask(this), 1000L, 1000L);
        }
    }

    private synchronized void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // start builds a new one.
            timer.cancel();
            timer = null;
        }
    }

    protected void showNotify() {
        startTimer();
    }

    protected void hideNotify() {
        stopTimer();
    }

    public void onEvent(Message message) {
        if (message.type != 300) {
            return;
        }
        synchronized (this) {
            if (cancelled) {
                return;
            }
            elapsed++;
            // For example, with seconds = 3, ticks 1 and 2 repaint and tick 3 ends the wait.
            if (seconds == Long.MAX_VALUE || elapsed < seconds) {
                repaint();
                return;
            }
            // cancel runs inside the lock, so a cancel command arriving at the same moment finds
            // cancelled set and sends nothing.
            cancel();
        }
        // The listener is called outside the lock, so its code does not run while holding this
        // canvas's monitor.
        listener.onEvent(new Message(202, 0, null));
    }

    public void commandAction(Command c, Displayable d) {
        if (c == cancelCommand) {
            synchronized (this) {
                if (cancelled) {
                    return;
                }
                cancel();
            }
            listener.onEvent(new Message(201, 0, null));
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        int line = font.getHeight() + 2;

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);

        g.setColor(0x3A7EAD);
        // The header band is one text line plus 4 pixels tall.
        g.fillRect(0, 0, w, line + 4);
        g.setFont(bold);
        g.setColor(0xFFFFFF);
        g.drawString(title, w / 2, 2, Graphics.HCENTER | Graphics.TOP);

        g.setFont(font);
        g.setColor(0x000000);
        // The text is wrapped to the width minus 5-pixel margins and starts 10 pixels below the
        // line height.
        Vector lines = wrap(text, font, w - 10);
        int y = line + 10;
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), 5, y, Graphics.LEFT | Graphics.TOP);
            y += line;
        }

        // 进度条：有时限时按已用时间，无时限时循环移动
        int barWidth = w - 20;
        int barY = y + 10;
        g.drawRect(10, barY, barWidth, 10);
        g.setColor(0x89B0D9);
        // With no limit, a block one fifth of the bar wide moves one slot per tick and wraps every
        // 5 ticks; for example, barWidth 200 gives block 40, and elapsed 7 draws the block at
        // offset 80.
        if (seconds == Long.MAX_VALUE || seconds <= 0) {
            int block = barWidth / 5;
            int pos = (int) (elapsed % 5) * block;
            g.fillRect(11 + pos, barY + 1, block - 1, 9);
        } else {
            // The product is computed as a long, so it does not overflow; for example, barWidth
            // 200 with 3 of 10 seconds fills 199*3/10 = 59 pixels.
            g.fillRect(11, barY + 1, (int) ((barWidth - 1) * elapsed / seconds), 9);
        }
    }

    /**
     * Greedy wrapping: each line grows by one character while the longer prefix still fits
     * maxWidth and the previous character is not a newline. Each line takes at least one
     * character, so a character wider than maxWidth cannot stall the loop. An empty string yields
     * no lines.
     */
    private static Vector wrap(String s, Font font, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        while (start < s.length()) {
            int end = start + 1;
            while (end < s.length() && s.charAt(end - 1) != '\n'
                    && font.substringWidth(s, start, end + 1 - start) <= maxWidth) {
                end++;
            }
            String part = s.substring(start, end);
            // A newline that ended a line is kept out of the drawn text; a lone newline becomes an
            // empty line.
            if (part.endsWith("\n")) {
                part = part.substring(0, part.length() - 1);
            }
            lines.addElement(part);
            start = end;
        }
        return lines;
    }
}
