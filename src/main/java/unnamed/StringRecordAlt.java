/*
 * Same as StringRecord: handle decodes one string with the reply's charset into text.
 */
package unnamed;

import java.io.IOException;

/**
 * 应答记录（标签3）：提示文字，由 DisplayItems.getText() 汇总。
 */
public final class StringRecordAlt extends ReplyHandler {

    public String text;

    public void handle(DataReader reader, String charset) throws IOException {
        text = reader.readString(charset);
    }
}
