/*
 * Subclasses implement handle to process a DataReader with a charset name.
 */
package unnamed;

import java.io.IOException;

public abstract class ReplyHandler {
   public abstract void handle(DataReader reader, String charset) throws IOException;
}
