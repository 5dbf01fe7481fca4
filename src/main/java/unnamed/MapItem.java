/*
 * Mutable record for one map point: title and name in reusable StringBuffers, latitude and
 * longitude starting as NaN, a screen position starting at -1, and selection, freshness, kind and
 * category fields. Objects are refilled in place: copyFrom and the setters overwrite buffer
 * contents instead of replacing the buffers, and reset returns most fields to their starting
 * values.
 */
package unnamed;

/**
 * 地图项，记录点的信息
 */
public final class MapItem {

    /**
     * 标题
     */
    public StringBuffer title;
    /**
     * 名称
     */
    public StringBuffer nameBuffer;

    public float latitude = Float.NaN;
    public float longitude = Float.NaN;
    public int screenX = -1;
    public int screenY = -1;
    /**
     * 是否被选中
     */
    public boolean selected;
    /**
     * 定位误差（米）
     */
    public int accuracy = -1;
    /**
     * 子下标
     */
    public int subIndex = -1;
    /**
     * 标记点是否新鲜
     */
    public boolean fresh;
    /**
     * 分类
     */
    public String category;
    /**
     * 是否是可搜索的类型
     */
    private static final int[] VALID_KINDS = {
        1, 3
    };
    /**
     * 点的类型
     */
    public int kind = 0;



    /**
     * 复制
     * @param source
     */
    public final void copyFrom(MapItem source) {
        // Text is copied only when both objects already have the buffer; a null buffer on either
        // side leaves that text unchanged. kind, category and accuracy are not copied.
        if (nameBuffer != null && source.nameBuffer != null) {
            PoiPool.copyChars(source.nameBuffer, nameBuffer);
        }
        if (title != null && source.title != null) {
            PoiPool.copyChars(source.title, title);
        }
        this.latitude = source.latitude;
        this.longitude = source.longitude;
        this.screenX = source.screenX;
        this.screenY = source.screenY;
        this.selected = source.selected;
        this.fresh = source.fresh;
        this.subIndex = source.subIndex;
    }

    /**
     * 获取标题
     * @return 标题，没有时为空串
     */
    public final String getTitle() {
        String text = "";
        // Null, empty or whitespace-only titles all give ""; any other title comes back untrimmed,
        // so " a " stays " a ".
        if (title != null && title.length() != 0) {
            text = new String(title);
            if (text.trim().length() == 0) {
                text = "";
            }
        }
        return text;
    }

    /**
     * 是否有标题
     */
    public final boolean hasTitle() {
        return !this.getTitle().equals("");
    }

    /**
     * 设置title
     */
    public final void setTitleChars(char[] chars, int start, int len) {
        // title must already exist; unlike setName this never creates the buffer.
        if (title.length() > 0) {
            title.setLength(0);
        }
        title.append(chars, start, len);
    }
    /**
     * 设置title
     * @param newTitle
     */
    public final void setTitle(String newTitle) {
        if (title.length() > 0) {
            title.setLength(0);
        }
        title.append(newTitle);
    }

    public static boolean isSamePosition(MapItem point1, MapItem point2) {
        // Each coordinate may differ by up to 0.0001: 30.00005 and 30.00014 match, 30.0 and
        // 30.0002 do not. A NaN coordinate never matches.
        return Math.abs(point1.latitude - point2.latitude) <= 0.0001f &&
               Math.abs(point1.longitude - point2.longitude) <= 0.0001f;
    }

    /**
     * 获取名称
     */
    public final String getName() {
        if (nameBuffer == null) {
            return null;
        } else {
            return new String(nameBuffer);
        }
    }

    /**
     * 设置名称
     * @param newName
     */
    public final void setName(String newName) {
        // Creates the buffer on first use, sized to the name; newName must not be null.
        if (nameBuffer == null) {
            nameBuffer = new StringBuffer(newName.length());
        } else if (nameBuffer.length() > 0) {
            nameBuffer.setLength(0);
        }
        nameBuffer.append(newName);
    }

    /**
     * 设置名称
     * @param newName
     */
    public final void setNameChars(char[] newName, int start, int len) {
        // nameBuffer must exist; setName is the one that creates it when null.
        if (nameBuffer.length() > 0) {
            nameBuffer.setLength(0);
        }
        nameBuffer.append(newName, start, len);
    }

    /**
     * 设置在最大图层屏幕上的位置
     * @param screenX
     */
    public final void setScreenX(int screenX) {
        // Negative values are rejected, so -1, the unset marker of the field default and reset,
        // cannot be set here.
        if (screenX < 0) {
            throw new IllegalArgumentException("screenXInMaxZoom 不能 小于0！");
        }
        this.screenX = screenX;
    }

    /**
     * 设置在最大图层屏幕上的位置
     * @param screenY
     */
    public final void setScreenY(int screenY) {
        if (screenY < 0) {
            throw new IllegalArgumentException("screenYInMaxZoom 不能 小于0！");
        }
        this.screenY = screenY;
    }

    /**
     * 标记新鲜
     * @param newFresh
     */
    public final void markFresh(boolean newFresh) {
        // Only a false-to-true change acts, clearing selection and subIndex; passing false never
        // clears fresh, which only reset or copyFrom do.
        if (newFresh && !this.fresh) {
            this.selected = false;
            this.subIndex = -1;
            this.fresh = true;
        }
    }

    /**
     * 重设
     */
    public final void reset() {
        // Restores the starting values except accuracy, which is left as is; category becomes ""
        // though it starts as null.
        this.selected = false;
        this.latitude = Float.NaN;
        this.longitude = Float.NaN;
        this.screenX = -1;
        this.screenY = -1;
        if (title != null) {
            this.title.setLength(0);
        }
        if (nameBuffer != null) {
            this.nameBuffer.setLength(0);
        }
        this.subIndex = -1;
        this.fresh = false;
        this.kind = 0;
        this.category = "";
    }

    /**
     * 是否存在地理位置信息
     */
    public final boolean hasLocation() {
        return TileMath.isValidCoordinate(latitude, longitude);
    }

    /**
     * 设置类别
     * @param category
     */
    public final void setCategory(String category) {
        if (category == null) {
            this.category = "";
            return;
        }
        this.category = category;
    }

    /**
     * 设置类型
     * @param kind
     */
    public final void setKind(int kind) {
        // Values outside 0..12 fall back to 0, e.g. 13 or -1 become 0.
        if (kind < 0 || kind > 12) {
            kind = 0;
        }
        this.kind = kind;
    }

    /**
     * 判断是否是可搜索的类型
     * @return true - 可以后台搜索；false - 不可以后台搜索
     */
    public final boolean isSearchable() {
        // True only when category is non-empty and kind is 1 or 3, the values in VALID_KINDS.
        boolean search = false;
        if (hasCategory()) {
            for (int i = 0; i < MapItem.VALID_KINDS.length; i++) {
                if (kind == MapItem.VALID_KINDS[i]) {
                    search = true;
                    break;
                }
            }
        }
        return search;
    }

    /**
     * 是否有分类
     */
    public final boolean hasCategory() {
        return category != null && category.length() > 0;
    }
}
