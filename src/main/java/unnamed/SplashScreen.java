/*
 * A full-screen canvas that shows a logo image, or a bold title string if the image cannot be
 * loaded. On its first showNotify it starts a thread that waits 1.5 seconds and then sends 60 to
 * the listener. The started flag makes every later showNotify do nothing, so 60 is sent once even
 * if the screen is hidden and shown again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 启动画面：显示 /logo.png，约1.5秒后发一次 60 开始启动流程。
 */
public final class SplashScreen extends Canvas implements Runnable {

    private ResultListener listener;
    private Image logo;
    private boolean started;

    public SplashScreen(ResultListener listener) {
        setFullScreenMode(true);
        this.listener = listener;
        try {
            logo = Image.createImage("/logo.png");
        } catch (IOException e) {
            // A null logo makes paint draw the title text instead.
            logo = null;
        }
    }

    protected void showNotify() {
        // Testing and setting the flag under the lock keeps two quick showNotify calls from
        // starting two threads.
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
        }
        new Thread(this).start();
    }

    public void run() {
        try {
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
            // 提前继续
        }
        // Runs on the worker thread rather than the UI thread; an interrupt only sends 60 sooner.
        listener.onResult(60, null);
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        if (logo != null) {
            g.drawImage(logo, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.setColor(0x3A7EAD);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString("老虎地图", w / 2, h / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
    }
}
