package unnamed;

import java.io.IOException;

public final class StringItem
    extends ReplyHandler {

    public String text;

    public StringItem() {

    }

    public void handle(final DataReader source,
                       final String fieldKey)
        throws IOException {

        text = source.readString(fieldKey);
    }
}
