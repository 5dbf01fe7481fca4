package unnamed;

import java.io.IOException;

public final class StringItem
    extends ReplyHandler {

    public String text;

    public StringItem() {

    }

    /**
     * Reads one string in the given charset and replaces any earlier text.
     */
    public void handle(final DataReader reader,
                       final String charset)
        throws IOException {

        text = reader.readString(charset);
    }
}
