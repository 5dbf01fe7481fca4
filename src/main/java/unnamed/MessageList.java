package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list drawn upward from maxY. Row i starts (itemCount - i) rows above maxY, so the last item
 * sits on the bottom row.
 */
public final class MessageList extends MapElement {

    private Vector items;
    private int selectedIndex;
    private int padding = 6;
    private int indent = 3;
    private Font font;
    private int lineHeight;

    public MessageList(final MapView environment,
                       final int baseX,
                       final int baseY,
                       final int width,
                       final int height) {

        super(environment, width, height, baseX, baseY);

        items = new Vector();
        selectedIndex = -1;

        font = Font.getFont(Font.FACE_SYSTEM,
                            Font.STYLE_PLAIN,
                            Font.SIZE_SMALL);

        // Each row is the font height plus padding. Text is pushed down by half the padding to
        // centre it in the row.
        lineHeight = font.getHeight() + padding;
    }

    public void paint(final Graphics g) {

        if(!visible) {
            return;
        }

        Font originalFont = g.getFont();

        int originalColor = g.getColor();

        int itemCount = items.size();

        g.setColor(0x3A7EAD);
        g.fillRect(baseX,
                   maxY - (itemCount * lineHeight),
                   width / 2,
                   height);

        g.setColor(0x89B0D9);
        // Example: with 3 items and selectedIndex 1, the highlight starts 2 rows above maxY, which
        // is exactly where item 1 is drawn.
        g.fillRect(baseX,
                   maxY - ((itemCount - this.selectedIndex) * lineHeight),
                   width / 2,
                   lineHeight);

        g.setFont(font);

        for(int i = 0; i < itemCount; i++) {

            String item = (String) items.elementAt(i);

            if(i == this.selectedIndex) {

                g.setColor(0x00246C);
            } else {

                g.setColor(0xFFFFFF);
            }

            g.drawString(item,
                         baseX + indent,
                         maxY - ((itemCount - i) * lineHeight) + (padding / 2),
                         Graphics.LEFT | Graphics.TOP);
        }

        g.setColor(originalColor);
        g.setFont(originalFont);
    }

    public void selectNext() {

        if(items.size() == 0) {
            return;
        }
        // Moves forward and wraps from the last item back to 0.
        selectedIndex = ++selectedIndex % items.size();
    }

    public void selectPrevious() {

        if(items.size() == 0) {
            return;
        }
        // Adding the size before the modulo keeps the result non-negative. From 0 with 4 items:
        // (-1 + 4) % 4 = 3.
        selectedIndex = (--selectedIndex + items.size()) % items.size();
    }

    public void addItem(final String value) {

        items.addElement(value);

        // The first item added becomes the selection.
        if(selectedIndex < 0) {

            selectedIndex = 0;
        }

        // Height always equals rows times lineHeight, so selectAt only hits real rows.
        height = (items.size() * lineHeight);
    }

    public String getSelected() {

        if((selectedIndex < 0) ||
           (items.size() == 0)) {

            return null;
        }

        return (String) items.elementAt(selectedIndex);
    }

    public void clear() {

        items.removeAllElements();

        selectedIndex = -1;
        height = 0;
    }

    /**
     * Gaining selection resets to the first item, or to -1 when empty. Losing selection leaves the
     * index unchanged.
     */
    public void setSelected(final boolean selected) {

        super.setSelected(selected);

        if(!selected) {

            return;
        }

        if(items.size() > 0) {

            this.selectedIndex = 0;
        } else {

            this.selectedIndex = -1;
        }
    }

    public boolean selectAt(final int x,
                            final int y) {

        int[] local = toLocal(x, y);

        int lx = local[0];
        int ly = local[1];

        if((lx >= 0) &&
           (lx <= width) &&
           (ly >= 0) &&
           (ly < height)) {

            
            // Example: with lineHeight 20, local y 45 selects row 2.
            selectedIndex = ly / lineHeight;

            return true;
        }

        return false;
    }
}
