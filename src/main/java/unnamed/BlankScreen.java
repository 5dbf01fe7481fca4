/*
 * A full-screen canvas that only paints a solid white fill over its whole area.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 空白画面：启动中读配置时和提示框之间垫底用，只画一种颜色。
 */
public final class BlankScreen extends Canvas {

    public BlankScreen() {
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
