/*
 * A reply-record handler that reads a single string, in the given charset, into text.
 */
package unnamed;

import java.io.IOException;

/**
 * 应答记录（标签2）：上次终点的文字。
 */
public final class StringRecord extends ReplyHandler {

    public String text;

    public void handle(DataReader reader, String charset) throws IOException {
        text = reader.readString(charset);
    }
}
