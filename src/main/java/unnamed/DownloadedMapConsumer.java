package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Collects the downloaded bytes for one tile and passes them to TileStore once the download ends.
 */
public final class DownloadedMapConsumer
    implements TaskListener {

    private TileKey source;
    private ByteArrayOutputStream buffer;

    public DownloadedMapConsumer(final TileKey source) {

        this.source = source;

        buffer = new ByteArrayOutputStream(4096);


    }


    /**
     * Type 6 appends a chunk, and types 2 and 3 commit. Type 1 checks arg: 10 records an empty
     * tile entry, 11 deletes the tile, and any other value commits. Every other type is ignored.
     */
    public void onEvent(final Message e) {

        switch(e.type) {

            case 1: {

                int status = e.arg;

                if(status == 10) {

                    finishEmpty();

                    return;
                }

                if(status == 11) {

                    abort();

                    return;
                }

                commit();

                return;
            }

            case 2:
            case 3:

                commit();

                break;

            case 6:

                append((ByteRange) e.payload);

                return;
        }
    }

    private void abort() {

        TileStore.deleteTile(source.tileX,
                             source.tileY,
                             source.zoomLevel);
        try {

            buffer.close();

        } catch(IOException e) {
            // ignored
        }
    }

    private void finishEmpty() {
        
        TileStore.recordTileEntry(source.tileX,
                                  source.tileY,
                                  source.zoomLevel);
    }

    private void commit() {

        try {

            byte[] content;

            buffer.flush();

            content = buffer.toByteArray();

            // An empty download stores nothing, so any tile data already stored stays as it is.
            if ( content.length == 0 ) {
                return;
            }

            // Kind 0 replaces the stored tile. Any other kind appends to it.
            if(source.kind == 0) {

                TileStore.storeTile(source.tileX,
                                     source.tileY,
                                     source.zoomLevel,
                                     content);
            } else {

                TileStore.appendTile(source.tileX,
                                     source.tileY,
                                     source.zoomLevel,
                                     content);
            }

        } catch(IOException e) {

            Log.debug("RMSDownloadedMapConsumer.notifyDownloadComplete()", e);

        } finally {

            try {

                buffer.close();

            } catch(IOException e) {
                // ignored
            }
        }
    }

    private void append(final ByteRange data) {

        buffer.write(data.data, data.offset, data.length);
    }
}
