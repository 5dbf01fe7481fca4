/*
 * Plain holder for an image with its position, zoom level, visibility flags, background colour and
 * a city id, where -1 marks no city.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageFrame {
    public Image image;
    public int x;
    public int y;
    public int zoom;
    public boolean missing = false;
    public boolean visible = true;
    public int backgroundColor = ImageRegistry.getDefaultColor();
    public int cityId = -1;

    public ImageFrame(Image image, int x, int y, int zoom, int cityId) {
        this(image, x, y, zoom);
        // This constructor maps only 0 to -1 and stores any other value unchecked, unlike
        // setCityId.
        if (cityId == 0) {
            this.cityId = -1;
        } else {
            this.cityId = cityId;
        }
    }

    public ImageFrame(Image image, int x, int y, int zoom) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    public final void setCityId(int cityId) {
        if (ImageFrame.isValidCityId(cityId)) {
            this.cityId = cityId;
        } else {
            this.cityId = -1;
        }
    }

    /**
     * Accepts 0 to 500 inclusive plus the single value 9999; for example 501 or -1 is rejected,
     * and setCityId then stores -1.
     */
    public static boolean isValidCityId(int cityId) {
        return 9999 == cityId || cityId >= 0 && cityId <= 500;
    }
}
