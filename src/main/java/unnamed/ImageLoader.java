/*
 * Builds an ImageFrame for one tile: a hidden frame when the tile index has a log entry for it,
 * null when the tile store is not available, and otherwise a visible frame with an image decoded
 * from the stored bytes. Stored tile data is a four-byte city id followed by encoded image bytes.
 */
package unnamed;

import com.mirora.map.MainMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 图象加载器
 */

public final class ImageLoader implements ItemFactory {

    /**
     * 装载一个图块
     * @param tileX
     * @param tileY
     * @param zoomLevel
     * @return ImageFrame
     * @throws IOException
     */
    public final ImageFrame create(int tileX, int tileY, int zoomLevel)
        throws IOException {
        // Starts hidden; it is made visible only after the image decodes.
        ImageFrame frame = new ImageFrame(null, tileX, tileY, zoomLevel, -1);
        frame.visible = false;

        if (TileIndex.containsLogEntry(tileX, tileY, zoomLevel)) {
            return frame;
        }

        if (TileStore.isAvailable() == false) {
            // Pauses 20 ms before returning null, so a caller that retries at once waits between
            // attempts.
            MainMIDlet.sleep(20L);
            return null;
        }

        byte[] data = TileStore.loadTile(tileX, tileY, zoomLevel);
        if (data.length <= 4) {
            // 记录不足4字节的头部，没有有效数据
            throw createLoadError(tileX, tileY, zoomLevel, data.length);
        }

        // The first four bytes form the city id, passed to bytesToInt with data[3] first.
        int cityId = ByteUtil.bytesToInt(data[3], data[2], data[1],
                                               data[0]);


        Image image = null;

        try {
            // Decodes everything after the four-byte header; a RuntimeException here becomes the
            // same TileLoadException as short data, carrying the byte count.
            image = Image.createImage(data, 4,
                                      data.length - 4);
        } catch (RuntimeException ex) {
            // 可能文件损坏了
            throw createLoadError(tileX, tileY, zoomLevel, data.length);
        }

        frame.visible = true;
        frame.image = image;
        frame.setCityId(cityId);

        return frame;
    }

    private static TileLoadException createLoadError(int col, int row,
            int zoomLevel, int byteCount) {
        TileLoadException ex = new TileLoadException(col, row, zoomLevel);
        ex.dataLength = byteCount;
        return ex;
    }
}
