/*
 * Reads one reply record: a key string and a value string, then a third string and a two-byte
 * unsigned value that are read only to advance the reader past them.
 */
package unnamed;

import java.io.IOException;

public final class ParsedEntry extends ReplyHandler {
    public String key;
    public String value;

    public void handle(DataReader reader, String charset) throws IOException {
        key = reader.readString(charset);
        value = reader.readString(charset);
        reader.readString(charset);
        reader.readUb2();
    }
}
