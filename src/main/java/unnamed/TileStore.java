/*
 * Stores, loads, appends and deletes tile bytes through TileIndex and RmsStore, and serialises
 * access with a hand-made lock. acquireLock waits until the available flag is set and then clears
 * it; unlock sets it and wakes the waiters. Each exit taken after the lock is held calls unlock,
 * including the early returns and the exception in appendTile. loadTile does not wait and returns
 * null when the lock is held.
 */
package unnamed;

import java.io.IOException;

public final class TileStore {

    /**
     * Volatile, so isAvailable can read the flag without holding lock.
     */
    private static volatile boolean available = true;
    private static Object lock = new Object();

    private static void unlock() {
        synchronized (lock) {
            available = true;
            lock.notifyAll();
        }
    }

    private static void acquireLock() {
        synchronized (lock) {
            // InterruptedException is swallowed and the loop retries, so an interrupted thread
            // keeps waiting.
            while(!available){
                try {
                    lock.wait();
                } catch (InterruptedException ex) {
                }
            }
            available = false;
        }
    }

    /**
     * 存储瓦片数据，已有记录时覆盖。
     * 存储失败时释放原索引，重新分配记录后再存一次。
     */
    public static void storeTile(final int x,
                                  final int y,
                                  final int z,
                                  final byte[] data) throws IOException {

        if (data == null) {
            throw new NullPointerException("data不能为Null");
        }
        if (data.length == 0) {
            throw new IllegalArgumentException("storeTile().data不能为空！");
        }

        int recordId;
        acquireLock();
        // Known coordinates reuse their record; otherwise a new one is allocated, which may evict
        // old tiles.
        boolean exists = (recordId = TileIndex.findSlot(x, y, z)) != Integer.MIN_VALUE;
        if (!exists) {
            recordId = TileIndex.allocate(data.length);
        }

        // If allocation fails, the tile is dropped without an error.
        if (recordId == Integer.MIN_VALUE) {
            unlock();
            return;
        }

        boolean stored = RmsStore.storeRecord(recordId, data);
        // saveEntry runs even when the write failed, so the row exists for releaseSlot to find and
        // clear below.
        if (!exists) {
            TileIndex.saveEntry(x, y, z);
        }

        if (stored) {
            unlock();
            return;
        }
        // On failure, every indexed row for these coordinates is cleared and their records
        // deleted. Then a fresh record is allocated and written once more.
        TileIndex.releaseSlot(x, y, z);

        recordId = TileIndex.allocate(data.length);
        if (recordId != Integer.MIN_VALUE) {
            RmsStore.storeRecord(recordId, data);
            TileIndex.saveEntry(x, y, z);
        }

        unlock();
    }

    /**
     * @return 瓦片数据；正忙时为null；最近记录过或不存在时为空数组
     */
    public static byte[] loadTile(final int x, final int y, final int z) {

        synchronized (lock) {
            // Returns at once instead of waiting, so callers must treat null differently from an
            // empty array.
            if (!available) {
                return null;
            }

            available = false;
        }
        // Coordinates logged through recordTileEntry read as empty without consulting the index.
        if (TileIndex.containsLogEntry(x, y, z)) {
            unlock();
            return new byte[0];
        }

        int recordId;
        if ((recordId = TileIndex.findSlot(x, y, z)) == Integer.MIN_VALUE) {
            unlock();
            return new byte[0];
        }

        byte[] data = RmsStore.loadRecord(recordId);
        unlock();

        return data;
    }

    public static void recordTileEntry(final int x, final int y, final int z) {
        TileIndex.logEntry(x, y, z);
    }

    /**
     * 将tile数据追加到现有的数据上
     */
    public static void appendTile(final int x,
                                  final int y,
                                  final int z,
                                  final byte[] data) {

        if (data == null) {
            throw new NullPointerException("data不能为Null");
        }

        if (data.length == 0) {
            throw new IllegalArgumentException("data不能为空！");
        }

        acquireLock();

        int recordId;

        // Appending needs an existing record; the lock is released before throwing so other
        // callers are not left blocked.
        if ((recordId = TileIndex.findSlot(x, y, z)) == Integer.MIN_VALUE) {
            unlock();
            throw new IllegalStateException(
                    (new StringBuffer()).append("storeTileByAppend(),Tile(").
                    append(x).append(",").append(y).append(",").
                    append(z).append("不应当没有任何老的记录数据.").
                    toString());
        }

        byte[] tile = RmsStore.loadRecord(recordId);
        // For example, 300 stored bytes plus 100 new bytes give a 400-byte record with the new
        // bytes at the end.
        byte[] merged = new byte[tile.length + data.length];
        System.arraycopy(tile, 0, merged, 0, tile.length);
        System.arraycopy(data, 0, merged, tile.length, data.length);

        RmsStore.storeRecord(recordId, merged);

        unlock();
    }

    public static void deleteTile(final int x, final int y, final int z) {

        acquireLock();

        int recordId;

        boolean exists = (recordId = TileIndex.findSlot(x, y, z)) != Integer.MIN_VALUE;

        if (exists) {
            // The index row and its record id stay; only the record's content is overwritten with
            // null.
            RmsStore.storeRecord(recordId, null);
        }

        unlock();
    }

    public static boolean isAvailable(){
        return available;
    }
}
