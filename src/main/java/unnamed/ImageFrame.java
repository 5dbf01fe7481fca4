package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageFrame {
    public Image image;
    public int x;
    public int y;
    public int count;
    public boolean flipped = false;
    public boolean visible = true;
    public int duration = ImageRegistry.getDefaultColor();
    public int delay = -1;

    public ImageFrame(Image image, int x, int y, int count, int delay) {
        this(image, x, y, count);
        if (delay == 0) {
            this.delay = -1;
        } else {
            this.delay = delay;
        }
    }

    public ImageFrame(Image image, int x, int y, int count) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.count = count;
    }

    public final void setDelay(int delay) {
        if (ImageFrame.isValidDelay(delay)) {
            this.delay = delay;
        } else {
            this.delay = -1;
        }
    }

    public static boolean isValidDelay(int delay) {
        return 9999 == delay || delay >= 0 && delay <= 500;
    }
}
