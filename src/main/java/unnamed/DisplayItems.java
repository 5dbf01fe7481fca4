/*
 * Holds one process-wide list of reply handlers and lazily builds, then caches, the text joined
 * from each StringRecordAlt in it; setItems swaps the list and clears that cache.
 */
package unnamed;

import java.util.Vector;

public final class DisplayItems {
    private static final Vector EMPTY = new Vector(0);
    private static Vector items = EMPTY;
    private static int textCount = 0;
    private static boolean textCached = false;
    private static String cachedText;

    private DisplayItems() {
    }

    public static Vector getItems() {
        return items;
    }

    public static void setItems(Vector v) {
        cachedText = null;
        textCached = false;
        textCount = 0;
        // A null list becomes the shared empty Vector, so getItems never returns null.
        if (v == null) {

            items = EMPTY;
            return;
        }
        items = v;
    }

    public static String getText() {
        if (textCached) {
            return cachedText;
        }

        // The flag is set before building, so a list with no StringRecordAlt caches null, and
        // later calls return null without rescanning until setItems runs.
        textCached = true;
        StringBuffer sb = new StringBuffer(100);


        for (int j = 0; j < items.size(); ++j) {
            ReplyHandler handler = (ReplyHandler) items.elementAt(j);

            if (handler instanceof StringRecordAlt) {
                sb.append(((StringRecordAlt) handler).text);
                ++textCount;
            }
        }

        if (textCount > 0) {
            cachedText = sb.toString();
        }

        return cachedText;
    }
}
