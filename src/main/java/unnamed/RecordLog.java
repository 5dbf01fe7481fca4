package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

/**
 * A log of timestamped history entries kept in a record store.
 *
 */
public final class RecordLog {

    private static RecordLog instance =
        new RecordLog();

    /**
     * True only for the first append since this instance was created. That append opens a new
     * block at the front, and every later append extends that front block.
     */
    private boolean newestFirst;

    private RecordLog() {
     
        newestFirst = true;
    }

    public static RecordLog getInstance() {

        return instance;
    }

    public void appendNow(final String action)
        throws RecordStoreException, IOException {

        append(action, System.currentTimeMillis());
    }

    public void append(final String action,
                       final long timestamp)
        throws RecordStoreException, IOException {

        byte[] newRecord;
        byte[] oldRecords;
        byte[] mergedRecord;
        long offset = 0;
        long length = 0;

        newRecord = HistoryEntry.encodeEntry(action,
                                             timestamp,
                                             newestFirst);
        
        oldRecords = RmsStore.loadRecord(1);

        // With an empty store, the new record becomes the whole content, and its first 8 bytes are
        // overwritten with its own negated length.
        if(oldRecords.length == 0) {

            mergedRecord = newRecord;

            byte[] value;

            value = longToBytes(-1 * newRecord.length);

            System.arraycopy(value,
                             0,
                             mergedRecord,
                             0,
                             value.length);
        } else {

            mergedRecord = new byte[oldRecords.length + newRecord.length];

            if(newestFirst) {

                byte[] value;

                // Example: a 23-byte record gets header -23. The negative sign is what
                // parseRecords checks for.
                value = longToBytes(-1 * newRecord.length);

                System.arraycopy(value,
                                 0,
                                 newRecord,
                                 0,
                                 value.length);

                System.arraycopy(newRecord,
                                 0,
                                 mergedRecord,
                                 0,
                                 newRecord.length);

                System.arraycopy(oldRecords,
                                 0,
                                 mergedRecord,
                                 newRecord.length,
                                 oldRecords.length);

            } else {

                // Reads the length of the front block from its header. The header in oldRecords is
                // rewritten in place before the copies below read from it.
                length = (int) (-1l * bytesToLong(oldRecords, 0));

                byte[] value;

                value =
                    longToBytes(-1 *
                                (length + newRecord.length));

                System.arraycopy(value,
                                 0,
                                 oldRecords,
                                 (int) offset,
                                 value.length);

                System.arraycopy(oldRecords,
                                 0,
                                 mergedRecord,
                                 0,
                                 (int) length);

                System.arraycopy(newRecord,
                                 0,
                                 mergedRecord,
                                 (int) length,
                                 newRecord.length);

                // Blocks after the front one are copied unchanged, shifted by the size of the new
                // entry.
                System.arraycopy(oldRecords,
                                 (int) length,
                                 mergedRecord,
                                 (int) length + newRecord.length,
                                 (oldRecords.length - (int) length));
            }
        }

        RmsStore.storeRecord(1, mergedRecord);

        // After the first store, later appends go into the existing front block.
        if(newestFirst) {

            newestFirst = false;
        }
    }

    /**
     * Big-endian: the most significant byte comes first, and bytesToLong reverses it.
     */
    static public byte[] longToBytes(final long val) {

        byte[] bytes = new byte[8] ;

        for(int i = 0; i < 8; i++) {

            bytes[7 - i] = (byte) (val >>> (8 * i)) ;
        }

        return bytes;
    }

    static public long bytesToLong(final byte[] bytes) {

        return RecordLog.bytesToLong(bytes, 0);
    }

    static private long bytesToLong(final byte[] bytes,
                                    final int offset) {

        // Only the top byte is left unmasked, so the sign carries over. The lower bytes are masked
        // to stay unsigned.
        return (((long) bytes[offset + 0] << 56) +
                ((long) (bytes[offset + 1] & 255) << 48) +
                ((long) (bytes[offset + 2] & 255) << 40) +
                ((long) (bytes[offset + 3] & 255) << 32) +
                ((long) (bytes[offset + 4] & 255) << 24) +
                ((bytes[offset + 5] & 255) << 16) +
                ((bytes[offset + 6] & 255) << 8) +
                ((bytes[offset + 7] & 255) << 0));
    }

    public Vector readAll()
        throws RecordStoreException, IOException {

        long offset = 0;
        int increment = 0;

        byte[] raw =
            RmsStore.loadRecord(1);
        Vector logs = new Vector(10);

        // Steps from header to header, using each block's length as the stride.
        while(offset < raw.length - 1) {

            increment = (int) (-1l * bytesToLong(raw, (int) offset));

            logs.addElement(parseRecords(raw, (int) offset, increment));

            offset += increment;
        }

        return logs;
    }

    public Vector readFirstBlock()
        throws RecordStoreException, IOException {

        byte[] raw =
            RmsStore.loadRecord(1);

        // An empty store gives an empty list, not an exception.
        if(raw.length == 0) {

            return new Vector(0);
        }

        return parseRecords(raw,
                            0,
                            (int) (-1l * bytesToLong(raw, 0)));
    }

    /**
     * Reads only data[offset, offset+length). A positive first long is rejected as a missing mark.
     * A truncated entry raises an EOFException.
     */
    static private Vector parseRecords(final byte[] data,
                                       final int offset,
                                       final int length)
        throws IOException {

        DataInputStream in;
        Vector records;
        long startMark;
        long timestamp;
        String line;

        records = new Vector(10);
        in = new DataInputStream(new ByteArrayInputStream(data,
                                                         offset,
                                                         length));

        startMark = in.readLong();

        if(startMark > 0) {
            throw new IOException("数据解析出错。没有提供相应的mark!");
        }

        while(in.available() > 0) {

            timestamp = in.readLong();
            line = in.readUTF();

            records.addElement(new HistoryEntry(timestamp, line));
        }

        return records;
    }

    /**
     * Rewrites record 1 so it holds only its first block. Every later block is dropped.
     */
    static public void removeFirstBlock()
        throws RecordStoreException {

        byte[] oldContent = RmsStore.loadRecord(1);

        RmsStore.storeRecord(1,
                             oldContent,
                             0,
                             (int) (-1l * bytesToLong(oldContent, 0)));
    }
}
