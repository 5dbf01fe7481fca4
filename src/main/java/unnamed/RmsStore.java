/*
 * Keeps one lazily opened record store named "rs" in a static field and reads, writes, sizes,
 * allocates and deletes records by id. The accessors open the store on demand when the field is
 * null. Most failure paths close the store, so the next call reopens it. Writes first pass through
 * ensureRecordId, which pads the store with empty records until the requested id exists, so
 * callers can use fixed ids directly. A write counter shared across calls makes every fifth write
 * close and reopen the store before writing.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RmsStore {

    /**
     * Null whenever the store is closed; isOpen and every lazy open rely on that.
     */
    private static RecordStore recordStore = null;

    private static volatile int writeCount = 0;

    public static synchronized boolean storeRecord(int id, byte[] data, int offset, int length) {
        if (ensureRecordId(id)) {
            if (!isOpen()) {
                openStore();
            }
            boolean result = true;
            try {
                writeCount++;
                // On the fifth write the store is closed and reopened first. closeStore resets
                // writeCount to 0, so this repeats every five writes.
                if (writeCount >= 5) {
                    closeStore();
                    openStore();
                }
                // A null payload is stored as an empty record.
                if (data == null) {
                    recordStore.setRecord(id, new byte[0], 0, 0);
                } else {
                    recordStore.setRecord(id, data, offset, length);
                }
            } catch (RecordStoreFullException e) {
                result = false;
                closeStore();
                Log.showErrorAlert("RMSUtil.Store()", e);
            } catch (RecordStoreException e) {
                result = false;
                closeStore();
                Log.showErrorAlert("RMSUtil.Store()", e);
            } catch (OutOfMemoryError e) {
                result = false;
                closeStore();
                Log.debug("RMSUtil.Store()", e);
            } finally {
                if (writeCount > 5) {
                    writeCount = 0;
                }
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * Writes the whole array, or an empty record when data is null.
     */
    public static boolean storeRecord(int id, byte[] data) {
        return RmsStore.storeRecord(id, data, 0, data == null ? 0 : data.length);
    }

    public static synchronized byte[] loadRecord(int id) {
        if (!isOpen()) {
            openStore();
        }
        byte[] value = null;
        try {
            // Only ids below the next id to be assigned are read. A larger id falls through to the
            // empty array below without reading the store.
            if (recordStore.getNextRecordID() > id) {
                value = recordStore.getRecord(id);
            }
        } catch (InvalidRecordIDException e) {
            System.out.println("RMSUtil.load(" + id + "),InvalidRecordIDException");
            Log.debug("RMSUtil.load(" + id + "),InvalidRecordIDException");
            closeStore();
        } catch (RecordStoreException e) {
            closeStore();
            Log.showErrorAlert("RMSUtil.load(" + id + "),RecordStoreException", e);
        } catch (Exception e) {
            Log.debug("RMSUtil.load(" + id + "),InvalidRecordIDException");
            closeStore();
        }
        // Callers never get null: missing, empty or failed reads all return a zero-length array.
        if (value == null) {
            value = new byte[0];
        }
        return value;
    }

    /**
     * Throws for a negative id; otherwise appends empty records until the store's next id passes
     * id. For example, next id 3 and id 5 adds records 3, 4 and 5. Returns false if the store
     * rejects an add.
     */
    private static boolean ensureRecordId(int id) {
        if (id < 0) {
            throw new IllegalArgumentException("RMSUtil.guaranteeRecordID(" + id + ")");
        }
        if (!isOpen()) {
            openStore();
        }
        boolean result = false;
        try {
            int emptyId = recordStore.getNextRecordID();
            while (emptyId <= id) {
                recordStore.addRecord(null, 0, 0);
                emptyId++;
            }
            result = true;
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            closeStore();
        }
        return result;
    }

    public static void closeStore() {
        if (recordStore == null) {
            return;
        }
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally, so a failed close still leaves the store treated as closed and
            // the write count reset.
            recordStore = null;
            writeCount = 0;
        }
    }

    private static void openStore() {
        try {
            // The true flag creates the store if it does not exist yet.
            recordStore = RecordStore.openRecordStore("rs", true);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    private static boolean isOpen() {
        if (recordStore != null) {
            return true;
        } else {
            return false;
        }
    }

    public static int getAvailableSize() {
        if (!isOpen()) {
            openStore();
        }
        try {
            return recordStore.getSizeAvailable();
        } catch (RecordStoreException e) {
            // -1 signals that the free space could not be read.
            return -1;
        } catch (Exception e) {
            Log.showErrorAlert("RMSUtil getAvailableSize()", e);
            return -1;
        }
    }

    /**
     * Returns an id that now exists. When id lies beyond the next id, it adds records nextId
     * through id and returns id (next id 4 and id 7 adds 4 to 7). Otherwise it adds one record and
     * returns the id that record got. On failure it returns -1 and closes the store.
     */
    public static int allocateRecordId(int id) {
        if (!isOpen()) {
            openStore();
        }
        int rawId = -1;
        try {
            int nextId = recordStore.getNextRecordID();
            if (nextId < id) {
                for (int alloc = nextId; alloc <= id; alloc++) {
                    recordStore.addRecord(null, 0, 0);
                }
                rawId = id;
            } else {
                recordStore.addRecord(null, 0, 0);
                rawId = nextId;
            }
        } catch (RecordStoreException e) {
            Log.error("getRawRecordID()");
            closeStore();
        }
        return rawId;
    }

    public static int getRecordSize(int id) {
        if (!isOpen()) {
            openStore();
        }
        try {
            // -1 when the id is invalid or the store fails.
            return recordStore.getRecordSize(id);
        } catch (RecordStoreException e) {
            System.out.println("RMSUtil.getRecordSize(" + id + ")");
            return -1;
        }
    }

    public static void deleteRecord(int id) {
        if (!isOpen()) {
            openStore();
        }
        try {
            // A failed delete is only printed, and callers get no signal.
            recordStore.deleteRecord(id);
        } catch (RecordStoreException e) {
            System.out.println("RMSUtil.getRecordSize(" + id + ")");
        }
    }
}
