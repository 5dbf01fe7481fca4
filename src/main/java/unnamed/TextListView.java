/*
 * Shows text in a fixed-size box with a scrollbar and one color per appended paragraph. appendText
 * splits content at newlines, wraps each piece to the box width, and records its color and the
 * index of its last wrapped row; paint draws up to visibleRows rows from topIndex, picking each
 * row's color from those records. scrollUp and scrollDown move topIndex by step. When
 * bufferEnabled, scrolling and appending also repaint into an offscreen image whose pixels are
 * copied to argbPixels with the given alpha.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 功能：文本可视列表框
 */
public final class TextListView {

    /** 
     * 可视列表框内的项目，每个项目对应文本内容的某一可显示的行。从文本内容到列表框内项目的转换在{@link #wrapText(String)}里实现。 
     */
    private Vector items = new Vector(10);

    /** 整个可视列表框可显示的宽度，单位是像素*/
    private int width;

    /** 每次滚动的行数*/
    private int step = 1;

    /** 可视列表框中每项行间的偏移量，用于调整行间距*/
    private int lineOffset;

    /** 可视列表框中第一个可视项目在{@link #items}里的索引，表示可视列表框头项的游标位置*/
    private int topIndex;

    /** 可视列表框中可见的项目数*/
    private int visibleRows;

    /** 可视列表框中用于显示文本的字体*/
    private Font font;

    /** 可视列表框内容的背景色*/
    private int backColor;

    /** 滚动条滑块颜色*/
    private int scrollThumbColor = 0xffff00;

    /** 滚动条背景色*/
    private int scrollTrackColor = 0xffffff;

    /** 滚动条宽度*/
    private int scrollBarWidth = 5;

    /** <code>items</code>中各段文本的颜色*/
    private Vector itemColors = new Vector(2);

    /** 各段文本在<code>items</code>中最后一行的索引*/
    private Vector lineEnds = new Vector(3);

    /** 可视列表框视图的高度，单位是像素*/
    public int viewHeight;

    /** 
     * 内容左边的间距
     */
    private int padding = 5;

    /** 该列表框的透明度*/
    private int alpha;

    /** 该列表框内容的alpha组件转换成字节AARRGGBB对应的数组。*/
    public int[] argbPixels;

    /** 该列表框的内容视图图片*/
    private Image buffer;

    private boolean bufferEnabled;

    public String separatorLine;

    public TextListView(int width,
                        int visibleRows,
                        int alpha,
                        int step,
                        Font f,
                        int backColor,
                        int thumbColor,
                        int trackColor,
                        int padding,
                        boolean bufferEnabled) {
        this.width = width;
        this.visibleRows = visibleRows;
        this.alpha = alpha;
        this.step = step;
        this.font = f;
        this.backColor = backColor;
        this.scrollThumbColor = thumbColor;
        this.scrollTrackColor = trackColor;
        this.padding = padding;
        // Each row is given the font height plus one pixel; e.g. 4 rows of a 16-pixel font give
        // 68.
        this.viewHeight = visibleRows * (f.getHeight() + 1);
        this.bufferEnabled = bufferEnabled;
        this.topIndex = 0;

        clearItems();
    }

    /**
     * 将一行文本按可显示的宽度自动换行
     * @param str 要换行的文本
     * @return Vector 换行后的各行文本
     */
    private Vector wrapText(String str) {
        int length = str.length();
        Vector lines = new Vector(length / 15);
        // Usable width leaves out the scrollbar, the left padding and one pixel.
        int lineWidth = width - scrollBarWidth - this.padding
                        - 1;
        // A first guess of characters per line uses the width of a wide CJK character, e.g. 120 /
        // 12 gives 10, and is then corrected by measuring.
        int factor = font.stringWidth("大");
        int nearCount = lineWidth / factor;
        for (int index = 0, end = index + nearCount; index < length; index = end, end = index
                + nearCount) {
            if (end > length) {
                end = length;
            }
            int width = font.substringWidth(str, index, end - index);
            // 当前行的字符数满足自动换行的要求则不需要调整结束位置，否则需要调整结束字符编号<code>end</code>使结束字符仍然显示在当前行
            if (width > lineWidth) {
                // Too wide: drop characters from the end until the row fits.
                while (width > lineWidth) {
                    end--;
                    width = font.substringWidth(str, index, end - index);
                }
            } else if (width < lineWidth) {
                // Too narrow: add characters one at a time until the row would overflow or the
                // text ends, then end-- backs off the last character added.
                for (;;) {
                    if (width >= lineWidth) {
                        break;
                    }

                    if (++end > length) {
                        break;
                    }

                    width = font.substringWidth(str, index, end - index);
                    if (width > lineWidth) {
                        break;
                    }
                }
                end--;
            }
            lines.addElement(str.substring(index, end));
        }

        return lines;
    }

    public final void updateViewHeight(int visibleRows, Font f) {
        this.viewHeight = visibleRows * (f.getHeight() + 1);
    }

    /**
     * 可视列表框向下滚动step行
     * @return boolean 本次向下滚动是否成功。滚动后的可见范围超出项目总数时不滚动并返回false。
     */
    public final boolean scrollDown() {
        // Scrolls only if a full page still fits below the new top; e.g. 10 items, 4 rows, step 1
        // and topIndex 6 give 11 > 10, so there is no scroll.
        if (topIndex + visibleRows + step > items.size()) {
            return false;
        } else {
            topIndex += step;
            rebuildBuffer();
            return true;
        }
    }

    /**
     * 可视列表框向上滚动step行
     * @return boolean 本次向上滚动是否成功。游标索引将小于0时不滚动并返回false。
     */
    public final boolean scrollUp() {
        if (topIndex - step < 0) {
            return false;
        } else {
            topIndex -= step;
            rebuildBuffer();
            return true;
        }
    }

    public final void paint(Graphics g,int startX,int startY) {
        // 绘制背景颜色
        g.setColor(backColor);
        g.fillRect(startX, startY, width, viewHeight);

        // 绘制滚动条
        int itemCount = items.size();
        g.setColor(scrollTrackColor);
        g.fillRect(startX + width - scrollBarWidth, startY, scrollBarWidth, viewHeight);
        // Thumb position and size are proportional to topIndex and visibleRows over the item
        // count; e.g. viewHeight 68, 20 items, topIndex 5 and 4 rows give y 17 and height 13. With
        // fewer items than rows, the thumb spans the whole height.
        int scrollThumbY = itemCount > 0 ? (viewHeight * topIndex) / itemCount : 0;
        int heightPixels;
        if (itemCount > 0 && itemCount >= visibleRows) {
            heightPixels = (viewHeight * visibleRows) / itemCount;
        } else {
            heightPixels = viewHeight;
        }
        g.setColor(scrollThumbColor);
        g.fillRect(startX + width - scrollBarWidth, scrollThumbY + startY, width,
                   heightPixels);

        // 填充文字
        if (itemCount > 0) {
            // 设置字体
            g.setFont(font);

            // lineEnds and itemColors grow together in appendText, so both have one entry per
            // paragraph.
            int[] ends = new int[lineEnds.size()];
            for (int index = 0; index < itemColors.size(); index++) {
                ends[index] = ((Integer) lineEnds.elementAt(index)).intValue();
            }

            for (int j = 0; j + topIndex < itemCount && j < visibleRows; j++) {
                int index = j + topIndex;
                // A row takes the color of the first paragraph whose last row is at or after it;
                // e.g. ends {2, 5} give row 4 the second color.
                for (int i = 0; i < ends.length; i++) {
                    if (index <= ends[i]) {
                        g.setColor(((Integer) itemColors.elementAt(i))
                                                        .intValue());

                        String line = (String) items.elementAt(index);
                        g.drawString(line, startX + padding,
                                     j * (font.getHeight() + lineOffset)
                                     + startY, Graphics.TOP | Graphics.LEFT);

                        // 找到内容所在的范围之后不需要再遍历
                        break;
                    }
                }
            }
        }
    }

    private final void rebuildBuffer() {
        if (!bufferEnabled) {
            return;
        }

        if (buffer == null) {
            // The buffer is made once, at the width and viewHeight current at that time.
            buffer = Image.createImage(width, viewHeight);
        }
        paint(buffer.getGraphics(), 0, 0);
        argbPixels = toArgbPixels(buffer, alpha, argbPixels);
    }

    public static int[] toArgbPixels(Image img, int alpha, int[] pixels) {
        int width = img.getWidth();
        int height = img.getHeight();
        // The previous array is reused when it is large enough, so a repaint does not allocate a
        // new one.
        if (pixels == null || pixels.length < width * height) {
            pixels = new int[width * height];
        }
        img.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int index = 0; index < pixels.length; index++) {
            // The alpha argument replaces each pixel's alpha byte and the RGB is kept; e.g. alpha
            // 0x80 on 0xFF112233 gives 0x80112233.
            pixels[index] = (alpha << 24) | (pixels[index] & 0xffffff);
        }
        return pixels;
    }

    /**
     * 清空显示的所有内容
     */
    public final void clearItems() {
        items.removeAllElements();
        itemColors.removeAllElements();
        lineEnds.removeAllElements();

        // Only the scroll position is reset; the offscreen buffer and argbPixels keep their last
        // content until the next rebuild.
        topIndex = 0;
    }

    /**
     * 向当前列表框尾部添加内容，以供显示
     * @param content 添加到视图列表框中的文本内容
     */
    public final void appendText(String content, int color) {
        if (content == null) {
            throw new NullPointerException("content 不能为null！");
        }

        String[] lines = splitText(content, "\n");

        for (int j = 0; j < lines.length; j++) {
            // An empty piece wraps to no rows, so its lineEnds entry repeats the previous end and
            // the blank line takes no space.
            Vector wrappedText = wrapText(lines[j]);
            // 用于计算本行的结束位置(idx,包含)
            int idx = wrappedText.size();

            // 本行结束的位置是上一行的结束位置加本行的行数后的值
            idx += (lineEnds.size() > 0 ? ((Integer) lineEnds
                                           .lastElement()).intValue() : -1);
            lineEnds.addElement(new Integer(idx));

            itemColors.addElement(new Integer(color));

            for (int i = 0, max = wrappedText.size(); i < max; i++) {
                items.addElement(wrappedText.elementAt(i));
            }
        }

        rebuildBuffer();
    }

    private static String[] splitText(String src, String delim) {
        Vector parts = new Vector(5);
        int start = 0;
        int pos = src.indexOf(delim);
        int delimLength = delim.length();

        // Splitting keeps empty pieces and always returns at least one; e.g. "a\n\nb" gives a,
        // empty, b, and a trailing newline gives a final empty piece.
        while (pos >= 0) {
            parts.addElement(src.substring(start, pos));
            start = pos + delimLength;
            pos = src.indexOf(delim, start);
        }

        parts.addElement(src.substring(start));

        String[] result = new String[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            result[i] = (String) parts.elementAt(i);
        }
        return result;
    }

    /** 添加分隔行*/
    public final void appendSeparator() {
        // The line is built once and reused, so later font or width changes do not alter it.
        if (separatorLine == null) {
            String baseString = "--------------------------------";
            int totalWidth = width - scrollBarWidth
                             - (padding * 2);
            int singleCharWidth = font.stringWidth(baseString)
                                  / baseString.length();
            // The dash count fills the width less the scrollbar and the padding on both sides, at
            // the average dash width; e.g. 240 - 5 - 10 = 225 at 4 pixels gives 56.
            int count = totalWidth / singleCharWidth;

            StringBuffer sb = new StringBuffer(count);
            for (int i = 0; i < count; i++) {
                sb.append("-");
            }
            separatorLine = sb.toString();
        }

        appendText(separatorLine, 0x0FF00000);
    }
}
