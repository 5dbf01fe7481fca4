/*
 * Reuses MapItem objects through three static stacks: full items with name and title buffers,
 * named items with a name buffer, and bare items. An obtain method hands out the slot at the stack
 * pointer, creating it on first use and growing the array when full, then resets it; recycle puts
 * an item back below the pointer. The reset methods set a pointer to zero at once, making every
 * handed-out item of that kind reusable, so they must run only when no caller still holds those
 * items.
 */
package unnamed;

/**
 * POI对象池：三个可增长的栈，满POI（名称和详细信息）、带名称POI和空POI（都没有）。
 */
public final class PoiPool {
    private static final int INITIAL_CAPACITY = 32;

    private static MapItem[] fullPool = new MapItem[INITIAL_CAPACITY];
    private static int fullPointer;
    private static MapItem[] namedPool = new MapItem[INITIAL_CAPACITY];
    private static int namedPointer;
    private static MapItem[] emptyPool = new MapItem[INITIAL_CAPACITY];
    private static int emptyPointer;

    private static StringBuffer sharedBuffer = new StringBuffer(1024);

    private PoiPool() {
    }

    /** 取出一个带名称和详细信息的POI */
    public static synchronized MapItem obtainPoi() {
        // When every slot is in use, the array doubles, 32 to 64, keeping the existing objects.
        if (fullPointer == fullPool.length) {
            fullPool = grow(fullPool);
        }
        MapItem item = fullPool[fullPointer];
        // Objects are created lazily and stay in the array, so after a pointer reset the same
        // instances are handed out again.
        if (item == null) {
            item = new MapItem();
            item.nameBuffer = new StringBuffer();
            item.title = new StringBuffer();
            fullPool[fullPointer] = item;
        }
        fullPointer++;
        // reset is called on each hand-out, whether the object is new or reused.
        item.reset();
        return item;
    }

    /** 取出一个只带名称的POI */
    public static synchronized MapItem obtainNamedPoi() {
        if (namedPointer == namedPool.length) {
            namedPool = grow(namedPool);
        }
        MapItem item = namedPool[namedPointer];
        if (item == null) {
            item = new MapItem();
            item.nameBuffer = new StringBuffer();
            namedPool[namedPointer] = item;
        }
        namedPointer++;
        item.reset();
        return item;
    }

    /** 取出一个没有名称和详细信息的POI */
    public static synchronized MapItem obtainEmptyPoi() {
        if (emptyPointer == emptyPool.length) {
            emptyPool = grow(emptyPool);
        }
        MapItem item = emptyPool[emptyPointer];
        if (item == null) {
            item = new MapItem();
            emptyPool[emptyPointer] = item;
        }
        emptyPointer++;
        item.reset();
        return item;
    }

    public static synchronized void recycleFullPoi(MapItem item) {
        checkRecycle(item, fullPointer);
        // The item goes into the slot just below the pointer, whatever object was there, so the
        // stack is last-in first-out and any MapItem passed in joins this pool.
        fullPool[--fullPointer] = item;
    }

    public static synchronized void recycleNamedPoi(MapItem item) {
        checkRecycle(item, namedPointer);
        namedPool[--namedPointer] = item;
    }

    public static synchronized void recycleEmptyPoi(MapItem item) {
        checkRecycle(item, emptyPointer);
        emptyPool[--emptyPointer] = item;
    }

    private static void checkRecycle(MapItem item, int pointer) {
        if (item == null) {
            throw new IllegalArgumentException("不能回收null!");
        }
        // A zero pointer means nothing is handed out, and decrementing it would index -1.
        if (pointer == 0) {
            throw new IllegalStateException("没有取出过POI，不能回收!");
        }
    }

    private static MapItem[] grow(MapItem[] pool) {
        MapItem[] bigger = new MapItem[pool.length * 2];
        System.arraycopy(pool, 0, bigger, 0, pool.length);
        return bigger;
    }

    public static int getFullPointer() {
        return fullPointer;
    }

    public static int getNamedPointer() {
        return namedPointer;
    }

    public static int getEmptyPointer() {
        return emptyPointer;
    }

    public static int getFullCapacity() {
        return fullPool.length;
    }

    public static int getNamedCapacity() {
        return namedPool.length;
    }

    public static int getEmptyCapacity() {
        return emptyPool.length;
    }

    public static synchronized void resetFullPointer() {
        fullPointer = 0;
    }

    public static synchronized void resetNamedPointer() {
        namedPointer = 0;
    }

    public static synchronized void resetEmptyPointer() {
        emptyPointer = 0;
    }

    /**
     * 把source的内容复制到destination，source不变
     */
    public static void copyChars(StringBuffer source, StringBuffer destination) {
        // The destination is cleared before appending, so a source of "ab" replaces its contents
        // rather than extending them.
        destination.setLength(0);
        destination.append(source.toString());
    }

    /**
     * @return 共享的字符串缓冲区，长度已清零
     */
    public static StringBuffer getSharedBuffer() {
        // One buffer serves all callers, so each call clears what the previous caller wrote.
        sharedBuffer.setLength(0);
        return sharedBuffer;
    }
}
