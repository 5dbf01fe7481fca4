package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public final class HistoryEntry {

    private long timestamp;
    private String cityName;

    public HistoryEntry(long timestamp, String cityName) {
        this.timestamp = timestamp;
        this.cityName = cityName;
    }

    public static byte[] encodeEntry(String cityName, long timestamp, boolean includeSelf) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        if (includeSelf) {
            out.writeLong(-1L);
        }
        out.writeLong(timestamp);
        out.writeUTF(cityName);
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
        return that.cityName.equals(cityName);
    }

    public final String toString() {
        return new StringBuffer(String.valueOf(new Date(timestamp).toString())).append("\n").append(cityName).toString();
    }
}
