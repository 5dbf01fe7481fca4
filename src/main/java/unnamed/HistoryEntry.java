/*
 * Holds a timestamped text entry and writes entries as bytes through DataOutputStream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public final class HistoryEntry {

    private long timestamp;
    private String text;

    public HistoryEntry(long timestamp, String text) {
        this.timestamp = timestamp;
        this.text = text;
    }

    /**
     * The output is an optional -1 long marker, then the 8-byte timestamp, then the text as a
     * 2-byte length plus modified UTF-8. For example, text "ab" without the marker gives 8 + 2 + 2
     * = 12 bytes.
     */
    public static byte[] encodeEntry(String text, long timestamp, boolean withBlockMark) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        if (withBlockMark) {
            out.writeLong(-1L);
        }
        out.writeLong(timestamp);
        out.writeUTF(text);
        out.flush();
        byte[] content = baos.toByteArray();
        out.close();
        return content;
    }

    public final boolean equals(Object other) {
        if (!(other instanceof HistoryEntry)) return false;
        HistoryEntry that = (HistoryEntry) other;
        if (that.timestamp != timestamp) {
            return false;
        }
        // Entries are equal only when both timestamp and text match; a null text on the other
        // entry throws.
        return that.text.equals(text);
    }

    public final String toString() {
        return new StringBuffer(String.valueOf(new Date(timestamp).toString())).append("\n").append(text).toString();
    }
}
