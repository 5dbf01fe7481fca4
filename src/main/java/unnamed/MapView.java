package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 地图视图：持有图块缓冲（TileBuffer），把当前中心附近的图块画到主屏上，并显示短时提示。
 */
public final class MapView implements Runnable, TaskListener {

    /** 图块来源，每次启动线程前由主控制器设置 */
    public ItemFactory tileSource;

    /** 当前城市是否为“三维北京”图块集，由主控制器设置 */
    public boolean threeDimensional;

    private TileBuffer buffer;
    private int width;
    private int height;
    private int tileSize;

    // 当前显示的中心（当前级别下的像素坐标）和级别
    private volatile int centerX;
    private volatile int centerY;
    private volatile int zoom;

    private Canvas host;

    // 定时（固定周期）检查：图块未全部载入时重试并重画
    private Timer timer = new Timer();
    private boolean loading;

    private boolean tipVisible;
    private String tip = "";
    private TipDisplayThread tipThread;

    public MapView(int width, int height, int tileSize) {
        this.width = width;
        this.height = height;
        this.tileSize = tileSize;
        buffer = new TileBuffer(width, height, tileSize);
        tipThread = new TipDisplayThread(this);
        tipThread.start();
        timer.schedule(new TickTask(this), 300L, 300L);
    }

    /** 地图中心所在城市变化（Message(0, 城市id)）的监听器 */
    public static void addCityListener(TaskListener listener) {
        TileBuffer.addListener(listener);
    }

    /** 设置画地图的画布 */
    public void setHost(Canvas canvas) {
        host = canvas;
    }

    /**
     * Synchronized with onEvent so the target, the loading flag and the timer check never
     * interleave.
     */
    public synchronized void moveTo(int x, int y, int z) {
        centerX = x;
        centerY = y;
        zoom = z;
        buffer.setTarget(x, y, z);
        // Set here so the next tick repaints even if it already finds the buffer idle.
        loading = true; // 从记录读图块很快，可能在两次定时检查之间读完：下次检查到空闲时再画
        requestRepaint();
    }

    public void run() {
        buffer.tileSource = tileSource;
        buffer.run();
    }

    public void requestRepaint() {
        if (host != null) {
            host.repaint();
        }
    }

    /** 下载器的事件：一个图块下载完成后让缓冲重新载入；300 = 定时重画并重试未载入的图块 */
    public synchronized void onEvent(Message message) {
        if (message.type == 1 || message.type == 3) {
            buffer.setPaused(false);
            requestRepaint();
        } else if (message.type == 300) {
            // Each tick: while the buffer is busy, unpause it and repaint. Once idle, repaint one
            // more time, then stop until the next move.
            boolean idle = buffer.isIdle();
            if (!idle) {
                buffer.setPaused(false);
            }
            if (!idle || loading) { // 载入完后再画一次
                requestRepaint();
            }
            loading = !idle;
        }
    }

    /** 显示约5秒的提示 */
    public void showTip(String text) {
        tip = text;
        tipThread.show();
        requestRepaint();
    }

    public void paint(Graphics g) {
        // The volatile fields are read once into locals so a moveTo during painting cannot mix an
        // old centre with a new zoom.
        int x = centerX;
        int y = centerY;
        int z = zoom;
        int left = x - width / 2;
        int top = y - height / 2;

        g.setColor(ImageRegistry.getDefaultColor());
        g.fillRect(0, 0, width, height);

        // Tiles left of or above the origin are clamped to index 0. For example, with width 240,
        // tileSize 256 and x = 300: left = 180, and columns 0 to (300 + 120) / 256 = 1 are drawn.
        for (int ty = top < 0 ? 0 : top / tileSize; ty <= (y + height / 2) / tileSize; ty++) {
            for (int tx = left < 0 ? 0 : left / tileSize; tx <= (x + width / 2) / tileSize; tx++) {
                ImageFrame tile = buffer.getTile(tx, ty, z);
                if (tile == null || !tile.visible || tile.image == null) {
                    continue;
                }
                // Tile position relative to the top-left of the view; a partly visible tile is
                // clipped by the screen.
                g.drawImage(tile.image, tx * tileSize - left, ty * tileSize - top,
                        Graphics.LEFT | Graphics.TOP);
            }
        }

        if (tipVisible) {
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            int w = font.stringWidth(tip) + 8;
            int h = font.getHeight() + 4;
            g.setFont(font);
            g.setColor(0xFFFFE0);
            g.fillRect((width - w) / 2, height / 3, w, h);
            g.setColor(0x000000);
            g.drawRect((width - w) / 2, height / 3, w, h);
            g.drawString(tip, width / 2, height / 3 + 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    static void setTipVisible(MapView view, boolean visible) {
        view.tipVisible = visible;
    }

    static void refreshTip(MapView view) {
        view.requestRepaint();
    }

    static boolean isTipVisible(MapView view) {
        return view.tipVisible;
    }
}
