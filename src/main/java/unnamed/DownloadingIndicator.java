/*
 * Draws a download progress overlay on the map and updates it from task events that arrive through
 * onEvent. In state 2 nothing is drawn. In states 0 and 1 a grey box shows the kilobytes
 * downloaded and an animated dot string, and state 1 also shows a message. Each event ends with a
 * map repaint request, so paint reads the fields onEvent has just changed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 显示下载进度的类
 *
 */
public final class DownloadingIndicator extends MapElement implements TaskListener {

    /**
     * Starts at 2, so nothing is painted until an event of type 5 or 6 arrives.
     */
    private int state = 2;
    private int downloadedBytes;
    private boolean showingMessage = false;
    private String message = null;
    /**
     * Runs from 0 to 4 and is advanced once per painted frame by nextDots.
     */
    private int dotCount;

    public DownloadingIndicator(MapView map, int width, int height, int baseX, int maxY) {
        super(map, width, height, baseX, maxY);
    }

    private void paintProgress(Graphics g) {

        // Moves the origin to the element's position so the drawing below uses local coordinates;
        // the end of the method undoes this.
        g.translate(this.posX, this.posY);

        int color = g.getColor();

        g.setColor(0x999999);
        g.fillRect(0, 0, width, height);

        g.setColor(0x000000);
        // Shifting right by 10 divides by 1024, so 5000 bytes shows as 4K.
        g.drawString((new StringBuffer()).append(downloadedBytes >> 10).
                append("K.正在下载").append(nextDots()).toString(),
                1, 1, Graphics.LEFT | Graphics.TOP);

        if (showingMessage && message != null) {
            g.drawString(message,
                    width >> 1, height - 1, Graphics.BASELINE | Graphics.HCENTER);
        }
        //绘制完毕，恢复平移量
        g.translate(-this.posX, -this.posY);
        g.setColor(color);
    }

    /**
     * Returns dotCount dots and then advances the counter, wrapping at 5, so successive paints
     * show 0, 1, 2, 3, 4, 0 dots.
     */
    private String nextDots() {
        StringBuffer sb = new StringBuffer(20);
        for (int i = 0; i < dotCount; i++) {
            sb.append(".");
        }
        dotCount++;
        if (dotCount == 0x05) {
            dotCount = 0;
        }
        return sb.toString();
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 0:
            case 1:
                paintProgress(g);
                return;
            case 2:
                return;
            default:
                // Any state other than 0, 1 or 2 is rejected with an exception rather than
                // ignored.
                throw new IllegalStateException((new StringBuffer()).append("state=").append(state).append(" is wrong!").toString());
        }
    }

    public final void onEvent(Message msg) {
        switch (msg.type) {
            case 1:
            case 2:
            case 3:
                this.state = 2;
                setSelected(false);
                break;
            case 5:
                state = 1;
                message = (String) msg.payload;
                showingMessage = true;
                setSelected(true);

                break;
            case 6:
                state = 0;
                ByteRange bytes = (ByteRange) msg.payload;
                // Adds the length of each type-6 range to the total; nothing in this class resets
                // the total.
                downloadedBytes += bytes.length;
                break;
            default:
                break;
        }

        map.requestRepaint();
    }
}
