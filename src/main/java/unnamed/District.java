/*
 * A node in a tree of districts: each keeps its parent and a Vector of children ordered by code,
 * which addChild builds and which is read by index or by id.
 */
package unnamed;

import java.util.Vector;

/**
 * 行政区域（全国、省或城市）：树形结构的一个结点。
 */
public final class District {
    /** 标识（省、城市的优先级） */
    public int id;
    /** 编码，孩子按它升序排列 */
    public int code;
    /** 地图等级 */
    public int level;
    /** 中心点X，即经度 */
    public float latitude;
    /** 中心点Y，即纬度 */
    public float longitude;
    public String name;
    public District parent;
    public Vector children = new Vector();

    public District(int id, int code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    /**
     * 添加孩子，保持孩子按编码升序
     */
    public final void addChild(District child) {
        // Scans back from the end, so adding in code order costs one comparison; with codes 10 and
        // 30, adding 20 stops at index 1, and a duplicate code goes after its equals.
        child.parent = this;
        int index = children.size();
        while (index > 0 && ((District) children.elementAt(index - 1)).code > child.code) {
            index--;
        }
        children.insertElementAt(child, index);
    }

    public final District getChild(int index) {
        return (District) children.elementAt(index);
    }

    /**
     * @return 标识为id的孩子，没有时为null
     */
    public final District findChildById(int id) {
        // A linear scan that returns the first child with a matching id.
        for (int i = 0; i < children.size(); i++) {
            District child = (District) children.elementAt(i);
            if (child.id == id) {
                return child;
            }
        }
        return null;
    }
}
