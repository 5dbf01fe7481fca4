package unnamed;

import java.util.Vector;

/**
 * 瓦片下载调度（单例）：地图移动后空闲timeout毫秒才开始下载，忙时排队，下载完成后取优先级最高的任务。
 */
public final class TileLoader implements TaskListener {
    private static TileLoader instance;

    /** 移动后多久（毫秒）才开始下载 */
    public int timeout = 500;
    private MapDownloader downloader;
    private Vector queue = new Vector();
    /** 正在下载的瓦片地址 */
    private String current;
    private long lastUpdate;

    private TileLoader() {
    }

    public static synchronized TileLoader getInstance() {
        if (instance == null) {
            instance = new TileLoader();
        }
        return instance;
    }

    /** 丢弃单例，下次getInstance()重新创建 */
    public static synchronized void destroy() {
        instance = null;
    }

    /**
     * 设置下载器并监听它的消息
     */
    public final synchronized void setDownloader(MapDownloader d) {
        downloader = d;
        d.addListener(this);
    }

    /**
     * 地图移动了：上次移动不到timeout毫秒时取消正在进行的下载
     */
    public final synchronized void update() {
        long now = System.currentTimeMillis();
        // Cancel only when moves follow within timeout while busy; the first move after a pause
        // lets the running download finish.
        if (downloader != null && downloader.isBusy() && now - lastUpdate < timeout) {
            downloader.cancel();
        }
        lastUpdate = now;
    }

    /**
     * 缩放级别变了：清空等待的任务
     */
    public final synchronized void clearQueue() {
        queue.removeAllElements();
    }

    /**
     * 请求下载一个瓦片：移动后不到timeout毫秒或下载器忙时排队，否则立即下载
     */
    public final synchronized void requestTile(TileLoadException e) {
        TileKey key = new TileKey(e);
        if (downloader == null) {
            setDownloader(new MapDownloader());
        }
        // The tile being downloaded is asked for again: nothing to queue or start.
        if (downloader.isBusy() && key.describe().equals(current)) {
            return;
        }
        // Soon after a move, or while busy, the tile waits in the queue, so quick scrolling starts
        // no downloads.
        if (System.currentTimeMillis() - lastUpdate < timeout || downloader.isBusy()) {
            enqueue(key);
            return;
        }
        // Drop queued copies of this tile so it is not downloaded a second time later.
        remove(key.describe());
        start(key);
    }

    /**
     * 下载器的消息：1 结束、2 出错、3 完成或取消时开始下一个任务
     */
    public final synchronized void onEvent(Message message) {
        if (message.type < 1 || message.type > 3) {
            return;
        }
        // Types 1 to 3 all end the current download, so the slot is free again.
        current = null;
        if (queue.isEmpty() || downloader == null) {
            return;
        }
        Priority next = (Priority) queue.elementAt(0);
        for (int i = 1; i < queue.size(); i++) {
            Priority job = (Priority) queue.elementAt(i);
            // Strictly greater, so on equal priority the earliest queued task wins.
            if (job.compareByPriority(next) > 0) {
                next = job;
            }
        }
        queue.removeElement(next);
        start(next);
    }

    private void start(Priority job) {
        current = job.describe();
        downloader.setTask(job);
    }

    private void enqueue(TileKey key) {
        String path = key.describe();
        for (int i = 0; i < queue.size(); i++) {
            Priority job = (Priority) queue.elementAt(i);
            // A repeated request raises the queued task instead of adding a duplicate.
            if (path.equals(job.describe())) {
                job.raisePriority();
                return;
            }
        }
        queue.addElement(key);
    }

    private void remove(String path) {
        // Backwards, so removing an element does not skip the one after it.
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (path.equals(((Priority) queue.elementAt(i)).describe())) {
                queue.removeElementAt(i);
            }
        }
    }
}
