/*
 * Wraps a TileKey task in a DownloadedMapConsumer listener; any other task, or null, yields null.
 */
package unnamed;

public final class ComponentWrapper {
    public static TaskListener wrap(Priority task) {
        if (task instanceof TileKey) {
            return new DownloadedMapConsumer((TileKey)task);
        }
        return null;
    }
}
