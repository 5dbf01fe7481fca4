package unnamed;

/**
 * A wrapping grid of tiles around the map centre, filled by its own worker thread. Each pass loads
 * the centre, inner, screen and margin tiles in that order, and stops early once the target moves
 * to another tile.
 */
public final class TileBuffer
    implements Runnable {

    /**
     * Counts update requests not yet served. Each setTarget that changes the target adds one.
     */
    private volatile int pendingCount;
    private volatile boolean paused;
    private int paddedWidth;
    private int paddedHeight;
    private int tileSize;
    /**
     * Static, so every TileBuffer instance shares the same listeners.
     */
    private static final EventDispatcher dispatcher =
        new EventDispatcher();
    public ItemFactory tileSource;
    private int lastCityId = -1;
    private TileLoader tileLoader =
        TileLoader.getInstance();
    private ImageFrame[][] tiles;
    private int columns;
    private int rows;
    private volatile int targetX;
    private volatile int targetY;
    private volatile int targetZ;
    private int viewWidth;
    private int viewHeight;
    private int firstColumn;
    private int firstRow;
    private int lastColumn;
    private int lastRow;
    private volatile int currentX;
    private volatile int currentY;
    private volatile int currentZ;
    private volatile boolean active = true;
    public volatile boolean complete = true;
    public boolean marginEnabled = true;
    private volatile boolean failed = false;

    public TileBuffer(final int width,
                      final int height,
                      final int tileSize) {

        viewWidth = width;
        viewHeight = height;

        paddedWidth = width + AppConfig.getTileMargin();
        paddedHeight = height + AppConfig.getTileMargin();

        this.tileSize = tileSize;

        // A margin of zero or less skips the margin stage in run.
        if(AppConfig.getTileMargin() <= 0) {

            marginEnabled = false;
        }

        columns = getColumnCount();
        rows = getRowCount();

        tiles = new ImageFrame[columns][rows];
    }

    public static void addListener(final TaskListener listener) {

        dispatcher.addListener(listener);
    }

    public ImageFrame getTile(final int tileX,
                                final int tileY,
                                final int tileZ) {

        if(isLoaded(tileX, tileY, tileZ)) {

            return tiles[columnOf(tileX)][rowOf(tileY)];
        }

        return null;
    }

    /**
     * Each stage has its own catch, so a runtime error in one stage does not skip the later
     * stages. The outer catch keeps the thread alive.
     */
    public void run() {

        while(true) {

            try {

                waitForWork();

                // Reset at the start of each pass. loadTile may clear active or set failed again.
                active = true;
                failed = false;

                try {

                    savePrevious();

                } catch(RuntimeException e) {
                    Log.debug("tile buffer,setOldXYZ", e);
                }

                try {

                    updateCenterTile();

                } catch(RuntimeException e) {
                    Log.debug("tile buffer,updatCentralTile", e);
                }

                try {

                    loadInnerTiles();

                } catch(RuntimeException e) {
                    Log.debug("tile buffer,updateKeenTiles", e);
                }

                try {

                    loadScreenTiles();

                } catch(RuntimeException e) {
                    Log.debug("tile buffer,updateScreenTiles", e);
                }

                try {

                    if(marginEnabled) {

                        loadMarginTiles();
                    }

                } catch(RuntimeException e) {
                    Log.debug("tile buffer,newUpdateTilesForMargin", e);
                }

                waitForChange();

            } catch(Throwable e) {
                Log.debug("error in tilebuffer.run()", e);
            }
        }
    }

    private void loadScreenTiles()
        throws InterruptedException {

        int startColumn = (currentX - (viewWidth / 2)) / tileSize;
        int startRow = (currentY - (viewHeight / 2)) / tileSize;
        int endColumn = (currentX + (viewWidth / 2)) / tileSize;
        int endRow = (currentY + (viewHeight / 2)) / tileSize;
        int row;
        int column;

        for(row = startRow; row <= endRow; row++) {

            for(column = startColumn; column <= endColumn; column++) {

                if(hasTargetChanged()) {

                    return;
                }

                loadTile(column, row, targetZ);
            }
        }

        complete = true;
    }

    public void setTarget(final int x,
                            final int y,
                            final int z) {


        // An unchanged target queues no extra pass.
        if((targetX == x) &&
           (targetY == y) &&
           (targetZ == z)) {

            return;
        }

        // A zoom change marks the buffer incomplete, so waitUntilComplete blocks until a pass
        // finishes the inner or screen tiles.
        if(targetZ != z) {

            complete = false;
        }

        targetX = x;
        targetY = y;
        targetZ = z;

        requestUpdate();
    }

    /**
     * Enough columns to cover paddedWidth at any alignment: one extra when it divides evenly, two
     * otherwise. Example: 368 px with 64-px tiles gives 5 + 2 = 7.
     */
    public int getColumnCount() {

        int extra;

        if((paddedWidth % tileSize) == 0) {

            extra = 1;
        } else {

            extra = 2;
        }

        return (paddedWidth / tileSize) + extra;
    }

    public int getRowCount() {

        int extra;

        if((paddedHeight % tileSize) == 0) {

            extra = 1;
        } else {

            extra = 2;
        }

        return (paddedHeight / tileSize) + extra;
    }

    /**
     * Maps any row, negative ones included, to a slot. With 7 rows, tileY -1 gives ((-1 % 7) + 7)
     * % 7 = 6. Rows that differ by a multiple of the row count share a slot.
     */
    public int rowOf(final int tileY) {

        return ((tileY % rows) + rows) % rows;
    }

    public int columnOf(final int tileX) {

        return ((tileX % columns) + columns) % columns;
    }

    /**
     * Waits while nothing is pending or the buffer is paused. Once a tile is missing (active
     * false) or a load has failed, it goes straight on to another pass.
     */
    private synchronized void waitForWork()
        throws InterruptedException {

        while(((pendingCount == 0) ||
               (paused)) &&
              active &&
              !failed) {

            // Wakes waitUntilComplete callers before sleeping.
            notifyAll();
            wait();
        }
    }

    private synchronized void waitForChange()
        throws InterruptedException {

        // One request is consumed only when the pass finished without the target moving and
        // nothing went wrong.
        if(!hasTargetChanged() &&
           (pendingCount > 0) &&
           active &&
           !failed) {

            pendingCount--;
        }

        // If the zoom still differs, complete is reset so waiters keep blocking.
        if(currentZ != targetZ) {

            complete = false;
        }

        notifyAll();
        if(!hasTargetChanged()) {

            wait();
        }
    }

    /**
     * A zoom change drops the loader's queue, and a pan at the same zoom calls update. The current
     * position is then copied from the target under the same lock.
     */
    private synchronized void savePrevious() {

        if(targetZ != currentZ) {

            tileLoader.clearQueue();
        } else if((targetX != currentX) ||
                  (targetY != currentY)) {

            tileLoader.update();
        }

        currentX = targetX;
        currentY = targetY;
        currentZ = targetZ;
    }

    /**
     * Compares tile indices, not pixels, so moving within one tile does not count. Example with
     * 64-px tiles: x 10 and x 50 both give index 0.
     */
    private synchronized boolean hasTargetChanged() {

        if(((currentX / tileSize) == (targetX / tileSize)) &&
           ((currentY / tileSize) == (targetY / tileSize)) &&
           (currentZ == targetZ)) {

            return false;
        }

        return true;
    }

    private boolean isLoaded(final int tileX,
                               final int tileY,
                               final int tileZ) {


        // Slots are shared, so the stored coordinates decide whether this slot holds the requested
        // tile. Missing placeholders never count as loaded.
        ImageFrame tile = tiles[columnOf(tileX)][rowOf(tileY)];

        if(tile == null) {

            return false;
        }

        if((tile.x == tileX) &&
           (tile.y == tileY) &&
           (tile.zoom == tileZ) &&
           !tile.missing) {

            return true;
        }

        return false;
    }

    public boolean isIdle() {

        if((pendingCount == 0) &&
           active &&
           !failed) {

            return true;
        }

        return false;
    }

    public synchronized void setPaused(final boolean paused) {

        this.paused = paused;

        notifyAll();
    }

    private synchronized void requestUpdate() {

        pendingCount++;

        notifyAll();
    }

    private void loadMarginTiles()
        throws InterruptedException {

        firstColumn = (currentX - (paddedWidth / 2)) / tileSize;
        firstRow = (currentY - (paddedHeight / 2)) / tileSize;
        lastColumn = (currentX + (paddedWidth / 2)) / tileSize;
        lastRow = (currentY + (paddedHeight / 2)) / tileSize;

        int row;
        int column;

        for(row = firstRow; row <= lastRow; row++) {

            for(column = firstColumn; column <= lastColumn; column++) {

                if(hasTargetChanged()) {

                    return;
                }

                loadTile(column, row, targetZ);
            }
        }
    }

    private void loadInnerTiles()
        throws InterruptedException {

        // The inner range shrinks the screen range by half a tile on each side. Example: view 240,
        // tile 64, x 500 gives columns 6..9, against 5..9 for the screen range.
        int startColumn = ((currentX - (viewWidth / 2)) +
                           (tileSize / 2)) /
            tileSize;

        int startRow = ((currentY - (viewHeight / 2)) +
                        (tileSize / 2)) /
            tileSize;

        int endColumn = ((currentX + (viewWidth / 2)) -
                       (tileSize / 2)) /
            tileSize;

        int endRow = ((currentY + (viewHeight / 2)) -
                     (tileSize / 2)) /
            tileSize;

        int row;
        int column;

        for(row = startRow; row <= endRow; row++) {

            for(column = startColumn; column <= endColumn; column++) {

                if(hasTargetChanged()) {

                    return;
                }

                loadTile(column, row, targetZ);
            }
        }

        // Marked complete once the inner tiles are done, before the screen and margin stages run.
        complete = true;
    }

    private void updateCenterTile()
        throws InterruptedException {

        int horizontal = currentX / tileSize;
        int vertical = currentY / tileSize;
        ImageFrame centralTile;

        loadTile(horizontal, vertical, targetZ);

        centralTile = getTile(horizontal, vertical, currentZ);

        if(centralTile != null) {

            // A change of city under the centre tile is sent as message type 0, with the city id
            // as arg.
            if(centralTile.cityId != lastCityId) {

                lastCityId = centralTile.cityId;

                dispatcher.dispatch(new Message(0,
                                  lastCityId,
                                  null));
            }
        }
    }

    private void loadTile(final int tileX,
                            final int tileY,
                            final int tileZ)
        throws InterruptedException {

        if(isLoaded(tileX, tileY, tileZ)) {

            return;
        }

        ImageFrame tile = null;

        try {

            tile = tileSource.create(tileX, tileY, tileZ);

        } catch(TileLoadException error) {

            // The tile is queued with the loader, and an invisible placeholder marked missing is
            // stored so a later pass retries it. active is cleared so the worker does not sleep in
            // waitForWork.
            tileLoader.requestTile(error);

            tile = new ImageFrame(null, tileX, tileY, tileZ, -1);
            tile.visible = false;
            tile.missing = true;

            active = false;

        } catch(Exception e) {
            
            Log.debug("loadTile", e);

            // For other exceptions the placeholder is not marked missing, so isLoaded treats it as
            // loaded. A runtime exception is rethrown before the slot is written.
            tile = new ImageFrame(null, tileX, tileY, tileZ, -1);
            tile.visible = false;

            if (e instanceof RuntimeException ) {
                throw (RuntimeException) e;
            }

        }

        // A null tile sets failed, so waitForWork does not sleep. The slot is still overwritten
        // with null.
        if(tile == null) {

            failed = true;
        }

        tiles[columnOf(tileX)][rowOf(tileY)] = tile;
    }

    /**
     * Blocks the caller until a pass sets complete, and keeps waiting through interrupts.
     * notifyAll wakes the worker before each wait.
     */
    public synchronized void waitUntilComplete() {

        while(!complete) {

            try {

                notifyAll();
                wait();

            } catch(InterruptedException e) {
                // keep waiting
            }
        }
    }
}
