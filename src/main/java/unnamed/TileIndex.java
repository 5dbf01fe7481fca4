/*
 * Keeps a stored index that maps tile coordinates (x, y, z) to record ids, laid out as a circular
 * queue of 16-byte rows. Row 0 is a header holding head, tail, maxTiles and a truncated flag. Rows
 * 1 to maxTiles each hold x, y and z plus a record id, where Integer.MIN_VALUE means no record.
 * New entries are written at head, and when space runs low evict reclaims rows from tail onward
 * and overwrites their records. The whole table is stored as record 20 after changes. A separate
 * in-memory ring of the last 100 coordinates backs containsLogEntry.
 */
package unnamed;

public final class TileIndex {

    /**
     * Used only until load runs; both branches of load replace it.
     */
    private static int maxTiles = 512;
    private static byte[] indexData = null;
    /**
     * head is the next row to fill and tail is the oldest row that eviction examines; both move
     * within 1 to maxTiles.
     */
    private static int head = 1;
    private static int tail = maxTiles;
    /**
     * Holds 100 entries of 12 bytes each, with x, y and z as 4-byte ints.
     */
    private static byte[] recentLog = new byte[ 100 * 12];
    private static int logCount = 0;
    private static int logSize = 0;
    private static boolean truncated = false;

    static {
        // Runs on first use of the class, so the table is in memory before any lookup.
        load();
    }

    private static void load() {

        byte[] data = RmsStore.loadRecord(20);

        //如果索引空间已经被划分
        //那么直接从RMS中加载出完整的索引信息
        if (data.length != 0) {
            // An existing record is used as is, and its header restores the queue pointers and the
            // row count.
            indexData = data;

            head = ByteUtil.readUnsignedBigEndian(indexData, 0, 4);
            tail = ByteUtil.readUnsignedBigEndian(indexData, 4, 4);
            maxTiles = ByteUtil.readUnsignedBigEndian(indexData, 8, 4);
            // The flag sits in byte 15 of the header; bytes 12 to 14 are not read.
            truncated = indexData[15] == (byte) 1;

            return;
        }


        //如果索引空间没有划分
        //那么就得自己划分它

        int availableKb = RmsStore.getAvailableSize() / 1024;
        //根据剩余空间（K）确定索引的行数，最多1024行
        if (availableKb > 2048) {
            maxTiles = 1024;
        } else {
            // Each row costs 2 KB of the budget: 1000 KB free gives 500 rows, and anything above
            // 2048 KB gives the cap of 1024.
            maxTiles = availableKb / 2;
        }

        //每行16字节：x,y,z各4字节，最后4字节为记录id
        indexData = new byte[(maxTiles + 1) * 16];

        byte[] emptyFile = ByteUtil.intToBytes(Integer.MIN_VALUE);
        //0是leading值，保留
        for (int i = 1; i < maxTiles + 1; i++) {
            System.arraycopy(emptyFile, 0, indexData,
                    i * 16 + 8 + 4, emptyFile.length);
        }

        head = 1;
        tail = maxTiles;
        truncated = false;

        flushHeader();
    }

    public static int allocate(final int size) {

        // Eviction runs before a record is requested, so space can be reclaimed first.
        evict(size);

        int recordId = getRecordId(head);

        // Reuses the id already in the head row; only an empty row asks for a new id, which is
        // then written into that row. head itself advances later, in saveEntry.
        if (recordId == Integer.MIN_VALUE) {
            recordId = RmsStore.allocateRecordId(30);

            if (recordId == -1) {
                // Failure is reported with the same sentinel that means "not found".
                return Integer.MIN_VALUE;
            }

            byte[] idBytes = ByteUtil.intToBytes(recordId);
            int offset = head * 16 + 12;
            System.arraycopy(idBytes, 0, indexData, offset, 4);
            flushHeader();

        }

        return recordId;
    }

    private static int getRecordId(final int row) {
        int offset = row * 16 + 12;
        return ByteUtil.bytesToInt(indexData[offset],
                                   indexData[offset + 1],
                                   indexData[offset + 2],
                                   indexData[offset + 3]);
    }

    private static void truncate() {
        //只执行一次：把索引表截短到head+1行
        if (truncated) {
            return;
        }

        truncated = true;

        // Keeps the header and rows up to head+1 and makes the last kept row the tail. For
        // example, head 40 in a 500-row table leaves 41 rows. The persisted flag makes this happen
        // only once, even across restarts.
        int usedRows = head + 1;
        if (usedRows < maxTiles) {
            byte[] tmp = new byte[(usedRows + 1) * 16];
            System.arraycopy(indexData, 0, tmp, 0, tmp.length);
            maxTiles = usedRows;
            tail = usedRows;
            indexData = tmp;
        }

        flushHeader();
    }

    private static void evict(final int size) {
        //剩余空间大于25K时不需要淘汰旧瓦片

        if (RmsStore.getAvailableSize() > 25600) {
            // Nothing is evicted while more than 25600 bytes remain available.
            return;
        }

        truncate();

        int freed = 0;
        // Walks from tail toward head, adding each evicted record's size (or 1024 when the size is
        // unknown) until at least size bytes are counted or tail reaches head. Rows without an id
        // are skipped without being counted.
        while (freed < size) {
            if (tail == head) {
                break;
            }

            int recordId = getRecordId(tail);
            int row = tail;
            advanceTail();
            if (recordId == Integer.MIN_VALUE) {
                continue;
            }

            int fileSize = RmsStore.getRecordSize(recordId);

            if (fileSize == -1) {
                freed += 1024;
            } else {
                freed += fileSize;
            }
            clearSlot(row);
            RmsStore.storeRecord(recordId, null);
        }
    }

    private static void clearSlot(int row) {

        // Covers only the 12 coordinate bytes; the record id in bytes 12 to 15 is kept, so
        // allocate can reuse that record when head reaches this row.
        final byte[] EMPTY = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

        //清除掉该行的坐标字节（-1不是任何瓦片的坐标）
        System.arraycopy(EMPTY, 0, indexData, row * 16, EMPTY.length);

        RmsStore.storeRecord(20, indexData);
    }

    /**
     * 记录最近的瓦片坐标，最多100条，循环覆盖
     */
    public static void logEntry(int x, int y, int z) {

        // After 100 entries, writing wraps to slot 0 and overwrites the oldest entry.
        if (logCount >= 100) {
            logCount = 0;
        }

        int offset = logCount * 12;

        byte[] xBytes = ByteUtil.intToBytes(x);
        byte[] yBytes = ByteUtil.intToBytes(y);
        byte[] zBytes = ByteUtil.intToBytes(z);

        System.arraycopy(xBytes, 0, recentLog, offset, xBytes.length);
        System.arraycopy(yBytes, 0, recentLog, offset + 4, yBytes.length);
        System.arraycopy(zBytes, 0, recentLog, offset + 8, zBytes.length);

        logCount++;
        // logSize stops at 100, so containsLogEntry scans only slots that have been written.
        if (logSize < 100) {
            logSize++;
        }
    }

    public static boolean containsLogEntry(int x, int y, int z) {
        boolean found = false;

        byte[] xBytes = ByteUtil.intToBytes(x);
        byte[] yBytes = ByteUtil.intToBytes(y);
        byte[] zBytes = ByteUtil.intToBytes(z);
        final byte[] key = {xBytes[0], xBytes[1], xBytes[2], xBytes[3],
            yBytes[0], yBytes[1], yBytes[2], yBytes[3],
            zBytes[0], zBytes[1], zBytes[2], zBytes[3]};

        for (int i = 0; i < logSize; i++) {
            int offset = i * 12;

            for (int j = key.length - 1; j >= 0; j--) {
                if (key[j] != recentLog[offset + j]) {
                    break;
                }
                // Reaching j == 0 means all 12 bytes matched.
                if (j == 0) {
                    found = true;
                    break;
                }
            }

            if (found) {
                break;
            }
        }

        return found;
    }

    /**
     * 根据给定的地图坐标位置，查询索引表，并返回该瓦片
     * 在RMS中的record id。
     * @return 记录id，找不到时为Integer.MIN_VALUE
     */
    public static int findSlot(final int x, final int y, final int z) {

        int recordId = Integer.MIN_VALUE;
        boolean found = false;

        byte[] xBytes = ByteUtil.intToBytes(x);
        byte[] yBytes = ByteUtil.intToBytes(y);
        byte[] zBytes = ByteUtil.intToBytes(z);
        final byte[] key = {xBytes[0], xBytes[1], xBytes[2], xBytes[3],
            yBytes[0], yBytes[1], yBytes[2], yBytes[3],
            zBytes[0], zBytes[1], zBytes[2], zBytes[3]};

        //从第1行开始比较。
        //第0行是索引头
        for (int i = 1; i < maxTiles + 1; i++) {
            int offset = i * 16;

            //不断比较左边这个索引段是否==key
            for (int j = key.length - 1; j >= 0; j--) {

                //如果发现有字节不相等，退出key比较。
                if (key[j] != indexData[offset + j]) {
                    break;
                }

                if (j == 0) {
                    recordId = getRecordId(i);
                    found = recordId != Integer.MIN_VALUE;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        return recordId;
    }

    public static void saveEntry(int x, int y, int z) {

        //在tail,head指针之间所有的数据都是有效的或者正在使用的。
        int offset = head * 16;

        byte[] xBytes = ByteUtil.intToBytes(x);
        byte[] yBytes = ByteUtil.intToBytes(y);
        byte[] zBytes = ByteUtil.intToBytes(z);

        byte[] entry = new byte[12];
        System.arraycopy(xBytes, 0, entry, 0, 4);
        System.arraycopy(yBytes, 0, entry, 4, 4);
        System.arraycopy(zBytes, 0, entry, 8, 4);


        System.arraycopy(entry, 0, indexData, offset, entry.length);

        advanceHead();

        // When head catches up with tail, tail also moves, so after a save head differs from tail
        // whenever there is more than one row. For example, with maxTiles 3, head 3 and tail 1,
        // head becomes 1 and tail becomes 2.
        if (head == tail) {
            advanceTail();
        }

        flushHeader();
    }

    /**
     * Wraps from maxTiles back to 1, so row 0, the header, is never part of the queue.
     */
    private static void advanceTail() {
        tail++;
        if (tail > maxTiles) {
            tail = 1;
        }
    }

    private static void advanceHead() {
        head++;
        if (head > maxTiles) {
            head = 1;
        }
    }

    /**
     * Rewrites header bytes 0 to 15 and then stores the whole table, not only the header.
     */
    private static void flushHeader() {

        byte[] headBytes = ByteUtil.intToBytes(head);
        byte[] tailBytes = ByteUtil.intToBytes(tail);
        byte[] maxTilesBytes = ByteUtil.intToBytes(maxTiles);

        byte[] header = new byte[16];
        System.arraycopy(headBytes, 0, header, 0, 4);
        System.arraycopy(tailBytes, 0, header, 4, 4);
        System.arraycopy(maxTilesBytes, 0, header, 8, 4);
        header[15] = truncated ? (byte) 1 : (byte) 0;

        System.arraycopy(header, 0, indexData, 0, header.length);

        RmsStore.storeRecord(20, indexData);
    }

    public static void releaseSlot(int x,
                                   int y,
                                   int z) {

        byte[] xBytes = ByteUtil.intToBytes(x);
        byte[] yBytes = ByteUtil.intToBytes(y);
        byte[] zBytes = ByteUtil.intToBytes(z);

        final byte[] key = {xBytes[0], xBytes[1], xBytes[2], xBytes[3],
            yBytes[0], yBytes[1], yBytes[2], yBytes[3],
            zBytes[0], zBytes[1], zBytes[2], zBytes[3]};

        //从第1行开始比较。
        //第0行是索引头
        for (int i = 1; i < maxTiles + 1; i++) {
            int offset = i * 16;

            //不断比较左边这个索引段是否==key
            for (int j = key.length - 1; j >= 0; j--) {

                //如果发现有字节不相等，退出key比较。
                if (key[j] != indexData[offset + j]) {
                    break;
                }

                if (j == 0) {
                    int target = ByteUtil.readUnsignedBigEndian(indexData, offset + 12, 4);

                    //清除所有匹配的索引，
                    //因为FIFO队列中，可能存在2个相同的索引。
                    byte[] nilBytes = ByteUtil.intToBytes(Integer.MIN_VALUE);
                    // The matched row becomes zero coordinates with the MIN_VALUE id, the same as
                    // a fresh row from load.
                    byte[] empty = new byte[16];
                    System.arraycopy(nilBytes, 0, empty, 12, 4);
                    System.arraycopy(empty, 0, indexData, offset, 16);

                    //删除对应的RMS记录，释放空间。
                    if (target != Integer.MIN_VALUE) {
                        RmsStore.deleteRecord(target);
                    }

                    flushHeader();
                }
            }
        }

    }
}
