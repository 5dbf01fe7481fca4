/*
 * Keeps the single map view's position and zoom, holding the view center both as pixel offsets at
 * the current zoom (offsetX, offsetY) and as pixel coordinates at maxZoom (scaledX, scaledY). Zoom
 * changes follow a fixed order: storeScaled copies the current offsets up to maxZoom, zoom
 * changes, unscale derives new offsets from the maxZoom values, and updateGrid refreshes the scale
 * bar. Levels 12 and 10 are stepped past, upward or downward depending on the method. screenX and
 * screenY place points by shifting their cached maxZoom pixels down to the current zoom and
 * subtracting the view's left or top edge.
 */
package unnamed;

import java.util.Vector;

public final class MapViewport {
   private static final int tileSize;
   private static MapViewport instance;
   public int maxZoom = 18;
   private int minZoom = 5;
   private int panStep = 30;
   private boolean autoZoom = true;
   public int viewWidth;
   public int viewHeight;
   public volatile int offsetX;
   public volatile int offsetY;
   private int scaledX;
   private int scaledY;
   public int zoom = this.maxZoom;
   public int[] scaleBar = new int[]{-1, -1};
   /**
    * Vertical travel in pixels, derived from labelStep at the current zoom, after which
    * setViewport refreshes the grid.
    */
   private int threshold = -1;
   private int labelStep = 5;
   /**
    * offsetY at the last grid refresh; -1 means none has been recorded yet.
    */
   private int lastY = -1;
   private int defaultZoom = 12;

   /**
    * Starts at defaultZoom 12, but setCenter calls setViewport, whose autoZoom check turns 12 into
    * 13 via zoomIn, so the view actually starts at zoom 13 with the grid already refreshed.
    */
   private MapViewport() {
      this.zoom = this.defaultZoom;
      MapItem center = PoiPool.obtainEmptyPoi();
      center.latitude = 116.39F;
      center.longitude = 39.91F;
      this.setCenter(center);
      PoiPool.recycleEmptyPoi(center);
      this.threshold = TileMath.latToPixelY(this.labelStep, this.zoom);
   }

   public static MapViewport getInstance() {
      return instance;
   }

   /**
    * Each move pans by panStep pixels at the current zoom, then copies the new offsets up into the
    * maxZoom coordinates.
    */
   public final void moveUp() {
      this.offsetY -= this.panStep;
      this.syncPosition();
   }

   public final void moveDown() {
      this.offsetY += this.panStep;
      this.syncPosition();
   }

   public final void moveRight() {
      this.offsetX += this.panStep;
      this.syncPosition();
   }

   public final void moveLeft() {
      this.offsetX -= this.panStep;
      this.syncPosition();
   }

   /**
    * From 11 this lands on 13 and from 9 on 11; at maxZoom it returns false and changes nothing.
    */
   public final boolean zoomIn() {
      if(this.zoom == this.maxZoom) {
         return false;
      } else {
         int previousZoom = this.zoom;
         this.storeScaled();
         ++this.zoom;
         // levels 12 and 10 are skipped
         if(this.zoom == 12) {
            ++this.zoom;
         }

         if(this.zoom == 10) {
            ++this.zoom;
         }

         this.unscale();
         if(previousZoom != this.zoom) {
            this.updateGrid();
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Mirrors zoomIn downward: from 13 it lands on 11 and from 11 on 9; at minZoom it returns
    * false.
    */
   public final boolean zoomOut() {
      if(this.zoom == this.minZoom) {
         return false;
      } else {
         this.storeScaled();
         --this.zoom;
         if(this.zoom == 12) {
            --this.zoom;
         }

         if(this.zoom == 10) {
            --this.zoom;
         }

         this.unscale();
         this.updateGrid();
         return true;
      }
   }

   /**
    * Clamps to minZoom..maxZoom and steps a skipped level down, so setZoom(12) gives 11 and
    * setZoom(30) gives 18; asking for the current zoom does nothing.
    */
   public final void setZoom(int newZoom) {
      if(this.zoom != newZoom) {
         if(newZoom > this.maxZoom) {
            newZoom = this.maxZoom;
         }

         if(newZoom < this.minZoom) {
            newZoom = this.minZoom;
         }

         this.storeScaled();
         this.zoom = newZoom;
         if(this.zoom == 12) {
            --this.zoom;
         }

         if(this.zoom == 10) {
            --this.zoom;
         }

         this.unscale();
         this.updateGrid();
      }
   }

   /**
    * Caches the point's pixel coordinates at maxZoom, only when both cached values are negative;
    * the latitude field feeds lonToPixelX and the longitude field latToPixelY, the pairing
    * setCenter also uses.
    */
   public final void placePoint(MapItem point) {
      if(point.screenX < 0 && point.screenY < 0) {
         int pixelX = TileMath.lonToPixelX(point.latitude, this.maxZoom);
         int pixelY = TileMath.latToPixelY(point.longitude, this.maxZoom);
         point.setScreenX(pixelX);
         point.setScreenY(pixelY);
      }

   }

   /**
    * Leaves scaledX and scaledY untouched; the next storeScaled call sees the mismatch and
    * recomputes them.
    */
   public final void shiftOffset(int dx, int dy) {
      this.offsetX += dx;
      this.offsetY += dy;
   }

   /**
    * Example at maxZoom 18 and zoom 16: a cached screenX of 4000 shifts to 1000; with offsetX 900
    * and viewWidth 240 the left edge is 780, giving 220.
    */
   public final int screenX(MapItem point) {
      if(point.screenX < 0 || point.screenY < 0) {
         this.placePoint(point);
      }

      return (point.screenX >> this.maxZoom - this.zoom) - (this.offsetX - this.viewWidth / 2);
   }

   public final int screenY(MapItem point) {
      if(point.screenX < 0 || point.screenY < 0) {
         this.placePoint(point);
      }

      return (point.screenY >> this.maxZoom - this.zoom) - (this.offsetY - this.viewHeight / 2);
   }

   public final int accuracyToPixels(MapItem point) {
      return TileMath.metersToPixels(point.longitude, point.accuracy, this.zoom);
   }

   /**
    * storeScaled runs first so pans since the last zoom change reach scaledX and scaledY before
    * they are converted back.
    */
   public final MapItem getCenterPoint() {
      this.storeScaled();
      MapItem center = pointAt(this.scaledX, this.scaledY, this.maxZoom);
      center.setName("当前地图中心位置");
      return center;
   }

   /**
    * The value from pixelXToLon goes into latitude and the one from pixelYToLat into longitude,
    * matching the fields setCenter reads.
    */
   private static MapItem pointAt(int x, int y, int level) {
      MapItem point = PoiPool.obtainNamedPoi();
      float lon = TileMath.pixelXToLon(x, level);
      float lat = TileMath.pixelYToLat(y, level);
      point.latitude = lon;
      point.longitude = lat;
      return point;
   }

   /**
    * Converts at maxZoom to keep full precision, derives offsets for the current zoom, then lets
    * setViewport handle skipped levels and the grid.
    */
   public final void setCenter(MapItem center) {
      if(center == null) {
         return;
      }

      this.scaledX = TileMath.lonToPixelX(center.latitude, this.maxZoom);
      this.scaledY = TileMath.latToPixelY(center.longitude, this.maxZoom);
      this.unscale();
      this.setViewport(this.offsetX, this.offsetY, this.zoom);
   }

   /**
    * Records offsetY as this refresh's position, recomputes threshold for the zoom, and rebuilds
    * scaleBar from the latitude at offsetY.
    */
   private void updateGrid() {
      this.lastY = this.offsetY;
      this.threshold = TileMath.latToPixelY(this.labelStep, this.zoom);
      this.scaleBar = TileMath.getGridScale(TileMath.pixelYToLat(this.offsetY, this.zoom), this.zoom);
   }

   /**
    * Places the view so the point appears at (x, y): with offsetX = pixel + viewWidth/2 - x,
    * screenX gives pixel - (offsetX - viewWidth/2) = x, ignoring rounding; pixels here are at the
    * current zoom.
    */
   public final void setCenterWithOffset(MapItem point, int x, int y) {
      if(point == null) {
         return;
      }

      this.offsetX = TileMath.lonToPixelX(point.latitude, this.zoom) + (this.viewWidth / 2 - x);
      this.offsetY = TileMath.latToPixelY(point.longitude, this.zoom) + (this.viewHeight / 2 - y);
      this.setViewport(this.offsetX, this.offsetY, this.zoom);
   }

   /**
    * Brings the view to maxZoom around the same center so fitBounds measures distances at full
    * resolution.
    */
   private void resetZoom() {
      if(this.zoom == this.maxZoom) {
         return;
      }

      this.storeScaled();
      this.zoom = this.maxZoom;
      this.unscale();
      this.updateGrid();
   }

   public final void fitToPoints(Vector points) {
      this.fitBounds(points, 18, 18);
   }

   /**
    * Fewer than two points, or null, leaves the view unchanged.
    */
   private void fitBounds(Vector points, int marginY, int marginX) {
      if(points != null && points.size() >= 2) {
         this.resetZoom();
         int previousZoom = this.zoom;
         int maxDx = 0;
         int maxDy = 0;

         // Finds the largest horizontal and vertical distance of any point from the view center at
         // maxZoom.
         for(int index = 0; index < points.size(); ++index) {
            MapItem point = (MapItem)points.elementAt(index);
            int dx = Math.abs(instance.screenX(point) - this.viewWidth / 2);
            int dy = Math.abs(instance.screenY(point) - this.viewHeight / 2);
            if(dx > maxDx) {
               maxDx = dx;
            }

            if(dy > maxDy) {
               maxDy = dy;
            }
         }

         // every step out halves the distances on screen
         while(maxDx > (this.viewWidth >>> 1) - marginX && this.zoom > this.minZoom) {
            --this.zoom;
            maxDx >>>= 1;
            maxDy >>>= 1;
         }

         // maxDy was already halved by the first loop, so this continues from the zoom that loop
         // reached.
         while(maxDy > (this.viewHeight >>> 1) - marginY && this.zoom > this.minZoom) {
            --this.zoom;
            maxDy >>>= 1;
         }

         // Skipped levels are stepped down so the points still fit.
         if(this.zoom == 12) {
            --this.zoom;
         }

         if(this.zoom == 10) {
            --this.zoom;
         }

         this.unscale();
         if(previousZoom != this.zoom) {
            this.updateGrid();
         }

         System.gc();
      }
   }

   /**
    * Sets position and zoom as given, then leaves level 12 (only with autoZoom) or 10 by zooming
    * in. With the zoom unchanged, the grid is refreshed only once offsetY has drifted threshold
    * pixels from lastY.
    */
   public final void setViewport(int x, int y, int newZoom) {
      int previousZoom = this.zoom;
      this.offsetX = x;
      this.offsetY = y;
      this.zoom = newZoom;
      this.storeScaled();
      this.zoomInAt12();
      this.zoomInAt10();
      if(previousZoom != this.zoom) {
         this.updateGrid();
      } else {
         if(this.lastY < 0) {
            this.lastY = this.offsetY;
         }

         if(Math.abs(this.lastY - this.offsetY) >= this.threshold) {
            this.updateGrid();
         }

      }
   }

   private void zoomInAt12() {
      if(this.autoZoom && this.zoom == 12) {
         this.zoomIn();
      }

   }

   private void zoomInAt10() {
      if(this.zoom == 10) {
         this.zoomIn();
      }

   }

   private void syncPosition() {
      this.storeScaled();
   }

   /**
    * Rewrites scaledX and scaledY only when the offsets no longer match them, so bits lost by
    * shifting survive zoom round trips: at shift 7, scaledX 1000 gives offset 7, and since 1000 >>
    * 7 is 7 the value 1000 is kept instead of 896.
    */
   private void storeScaled() {
      int shift = this.maxZoom - this.zoom;
      if(this.offsetX != this.scaledX >> shift || this.offsetY != this.scaledY >> shift) {
         this.scaledX = this.offsetX << shift;
         this.scaledY = this.offsetY << shift;
      }

   }

   private void unscale() {
      int shift = this.maxZoom - this.zoom;
      this.offsetX = this.scaledX >> shift;
      this.offsetY = this.scaledY >> shift;
   }

   /**
    * zoom is set before setCenter so the offsets are derived at the new level; setViewport then
    * sees an unchanged zoom, so the grid refresh happens here.
    */
   public final void setCenterLatLon(float latitude, float longitude, int newZoom) {
      MapItem center = PoiPool.obtainEmptyPoi();
      center.latitude = latitude;
      center.longitude = longitude;
      int previousZoom = this.zoom;
      this.zoom = newZoom;
      this.setCenter(center);
      PoiPool.recycleEmptyPoi(center);
      if(this.zoom != previousZoom) {
         this.updateGrid();
      }

   }

   public final boolean isDetailed() {
      return this.zoom >= 11;
   }

   /**
    * Integer division by tileSize means two points share a tile only at the same zoom and in the
    * same column and row.
    */
   public static boolean sameTile(int x1, int y1, int zoom1, int x2, int y2, int zoom2) {
      return zoom1 == zoom2 && x1 / tileSize == x2 / tileSize && y1 / tileSize == y2 / tileSize;
   }

   public final boolean isFar() {
      return this.zoom > 13;
   }

   /**
    * Builds the screen bounding box of the two points and reports whether it overlaps the view,
    * edges included, so a segment crossing the view counts even when both ends are outside.
    */
   public final boolean intersects(MapItem first, MapItem second) {
      int firstX = this.screenX(first);
      int firstY = this.screenY(first);
      int secondX = this.screenX(second);
      int secondY = this.screenY(second);
      int minX = firstX;
      int maxX = secondX;
      int minY = firstY;
      int maxY = secondY;
      if(maxX < minX) {
         minX = secondX;
         maxX = firstX;
      }

      if(maxY < minY) {
         minY = secondY;
         maxY = firstY;
      }

      return maxX >= 0 && maxY >= 0 && minX <= this.viewWidth && minY <= this.viewHeight;
   }

   static {
      tileSize = TileMath.getTileSize();
      instance = new MapViewport();
   }
}
