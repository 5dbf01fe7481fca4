/*
 * Keeps two HttpUtility searches, current and previous, plus flags, all static and changed under a
 * shared lock object. startSearch reuses or creates current; cancelSearch asks current to stop and
 * either swaps it with an idle previous or shuts it down and replaces it, so a new search can
 * begin while the stopped one winds down.
 */
package unnamed;

/**
 * 管理连接生成、断连等操作
 */
public final class SearchManager {
    private static Object lock = new Object();
    private static HttpUtility previous;
    private static HttpUtility current;
    private static boolean autoCancel = true;
    private static volatile boolean searchActive = false;
    private static boolean networkAllowed = true;

    private SearchManager() {
    }

    /**
     * 开始一次新的搜索
     * @return 当前的搜索
     */
    public static HttpUtility startSearch() {
        HttpUtility last = getCurrent();
        if (last != null) {
            // The empty block just waits until no other thread holds last's monitor.
            synchronized (last) {
                // 上次搜索正在交出结果时，等它交完并复位
            }
        }
        synchronized (lock) {
            if (current == null) {
                current = new HttpUtility();

                // Creating the first search turns auto-cancel off.
                autoCancel = false;
            } else if (current.idle || current.probeRequested) {
                // 上次搜索已经结束或已被撤销，可以发起新的搜索
            } else {
                // Thrown while current is still running with no probe requested; cancelSearch must
                // run first.
                throw new IllegalStateException("不能在上次搜索还没有撤销时发起新的搜索！");
            }
            searchActive = false;
            networkAllowed = true;
        }
        return current;
    }

    /**
     * 是否空闲。如果已经提出了停止申请，那么也认为是空闲。
     */
    public static boolean isIdle() {
        HttpUtility search = getCurrent();
        if (search == null) {
            return true;
        }

        if (search.idle || search.probeRequested) {
            return true;
        }

        return false;
    }

    public static HttpUtility getCurrent() {
        synchronized (lock) {
            return current;
        }
    }

    /**
     * 取消当前搜索
     */
    public static void cancelSearch() {
        // Throws once disableNetwork has run, until startSearch sets networkAllowed back.
        if (networkAllowed == false) {
            throw new IllegalStateException("现在不允许取消联网！");
        }

        synchronized (lock) {
            // 如果已经结束了，或者发出了停止请求，不需要再做了
            if (current != null && !current.idle && !current.stopRequested) {
                current.requestStop();
                // After the swap current may be null or an idle search, either of which
                // startSearch accepts.
                if (previous == null || previous.idle) {
                    HttpUtility tmp = current;
                    current = previous;
                    previous = tmp;
                } else {
                    current.shutdown();
                    current = new HttpUtility();
                }
            }

            // Set even when nothing needed stopping; startSearch clears it.
            searchActive = true;
        }
    }

    /**
     * 必要时重新发起搜索
     */
    public static void resetSearchIfNeeded() {
        if (autoCancel == false) {
            return;
        }

        // A pending probe only turns auto-cancel off; otherwise a search is started and probed,
        // which throws if current is busy.
        if (current != null && current.probeRequested) {
            autoCancel = false;
            return;
        }

        startSearch().requestProbe();
    }

    /**
     * 设置自动撤销
     * @param autoCancel
     */
    public static void setAutoCancel(boolean autoCancel) {
        SearchManager.autoCancel = autoCancel;
    }

    /**
     * 自动中止
     */
    public static boolean isAutoCancel() {
        return autoCancel;
    }

    public static boolean isSearching() {
        return searchActive;
    }

    public static synchronized void disableNetwork() {
        networkAllowed = false;
    }

    public static synchronized boolean isNetworkAllowed() {
        return networkAllowed;
    }

    public static Object getLock() {
        return lock;
    }
}
