/*
 * Lazily loads and caches map marker icons behind one synchronized singleton. Type icons are
 * indexed like typeNames. Numbered icons come in two sets, orange for normal and blue for
 * selected. Each getter checks its index, loads the png on first request and keeps it in an array
 * slot.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 地图标记图标：类型图标（/typeNames[i].png）和序号图标（/orange/1..9.png，选中时/blue/1..9.png）。
 */
public final class ImageRegistry {
    /**
     * 类型图标：0 地图中心，1 起点，2 终点，3 公交站点，4 我的位置，5 周边搜索的中心点
     */
    public static final String[] typeNames = {
        "center", "start", "end", "station", "position", "anchor"
    };
    private static final int ORDER_COUNT = 9;
    private static ImageRegistry instance;

    private Image[] typeImages = new Image[typeNames.length];
    private Image[] orderImages = new Image[ORDER_COUNT];
    private Image[] selectedOrderImages = new Image[ORDER_COUNT];

    private ImageRegistry() {
    }

    /**
     * Synchronized so two threads can't each create an instance.
     */
    public static synchronized ImageRegistry getInstance() {
        if (instance == null) {
            instance = new ImageRegistry();
        }
        return instance;
    }

    /**
     * @param type 类型图标序号，见typeNames
     * @return 图标，资源读取失败时为null
     */
    public final synchronized Image getTypeImage(int type) {
        // An out-of-range type throws IllegalArgumentException before the array is indexed.
        if (type < 0 || type >= typeNames.length) {
            throw new IllegalArgumentException("type=" + type);
        }
        // A failed load leaves the slot null, so the next call tries the resource again.
        if (typeImages[type] == null) {
            typeImages[type] = load("/" + typeNames[type] + ".png");
        }
        return typeImages[type];
    }

    /**
     * @param order 序号1..9
     * @param selected 是否选中
     * @return 图标，资源读取失败时为null
     */
    public final synchronized Image getOrderImage(int order, boolean selected) {
        if (order < 1 || order > ORDER_COUNT) {
            throw new IllegalArgumentException("order=" + order);
        }
        Image[] images = selected ? selectedOrderImages : orderImages;
        // Order n is kept at index n-1; for example, order 9 selected loads /blue/9.png into
        // selectedOrderImages[8].
        if (images[order - 1] == null) {
            images[order - 1] = load((selected ? "/blue/" : "/orange/") + order + ".png");
        }
        return images[order - 1];
    }

    /**
     * @return 没有图片时瓦片的底色
     */
    public static int getDefaultColor() {
        return 0xF2EFE9;
    }

    /**
     * The IOException is logged and turned into null, so callers must cope with a null image.
     */
    private static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            Log.debug("ImageRegistry.load(" + path + ")", e);
            return null;
        }
    }
}
