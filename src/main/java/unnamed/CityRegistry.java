/*
 * Keeps a two-level tree of District objects under one root: provinces are the root's children and
 * cities are the children of a province. Both levels are looked up through findChildById with a
 * priority value, and adding a duplicate priority at the same level throws IllegalStateException.
 * A province has to exist before addCity can attach a city to it. One instance is built when the
 * class loads, and getInstance hands out that same object every time.
 */
package unnamed;

import java.util.Vector;

/**
 * 功能：城市信息注册器
 */
public final class CityRegistry {
    /**
     * Built eagerly at class load; the constructor is private, so this is the only instance.
     */
    private static CityRegistry instance = new CityRegistry();

    /** 注册器的根说明，包含了整个注册器城市和城市代码所形成的树形结构*/
    public District root;

    /**
     * 构造一个新的城市注册器实例。
     */
    private CityRegistry() {
        // The root gets the largest int priority and code 0, and only serves as the parent of the
        // provinces.
        int priority = Integer.MAX_VALUE;
        int code = 0;
        String name = "全国城市";
        root = new District(priority, code, name);
    }

    /**
     * 获取全国城市下对应的省区域
     * @return District 对应的省区域信息
     */
    public final District getProvince(int index) {
        return root.getChild(index);
    }

    /**
     * 找到优先级为priority的省这一层区域
     * @see District#findChildById(int)
     */
    public final District findProvince(int priority) {
        return root.findChildById(priority);
    }

    /**
     * 添加优先级为priority的省这一层区域
     * @see District#findChildById(int)
     * @param priority 添加的省信息所对应的priority的值，用作对应该省信息的确定，该值需要唯一
     * @param name 添加的省的名称
     * @return 新增的省区域信息对
     */
    public final District addProvince(int priority, String name) {
        District p = root.findChildById(priority);
        if (p != null) {
            throw new IllegalStateException("参数priority=" + priority + "对应的省已存在！");
        }

        // A province's code is set equal to its priority, so for provinces the two values are the
        // same.
        p = new District(priority, priority, name);
        
        // 各优先级的省添加到全国注册器中
        root.addChild(p);
        
        return p;
    }

    /**
     * 获取全国注册器中所有的省这一层区域
     * @return Vector 各省区域信息对集合
     */
    public final Vector getProvinces() {
        // Returns the root's own children Vector, not a copy, so changes to it change the
        // registry.
        return root.children;
    }

    /**
     * 获取全国注册器中对应省区域下的所有城市
     * @return Vector 各省区域下城市信息对集合
     */
    public final Vector getCities(int provinceIndex) {
        District p = getProvince(provinceIndex);
        return p.children;
    }

    /**
     * 注册一个新的城市。需要注意的是，此方法不检查参数中的<code>priority</code>和<code>provincePriority</code>是否为有效的范围。
     * @param priority 城市的优先级
     * @param cityCode 城市的编码
     * @param provincePriority 城市所在省的优先级
     * @param name 城市的名称
     * @param latitude 城市的纬度
     * @param longitude 城市的经度
     * @param level 城市的等级
     * @return 新增的城市
     */
    public final District addCity(int priority,
                                  int cityCode,
                                  int provincePriority,
                                  String name,
                                  float latitude,
                                  float longitude,
                                  int level) {
        District p = root.findChildById(provincePriority);
        if (p == null) {
            throw new IllegalStateException("目前还没有provincePriority=" + provincePriority
                    + "所对应的省份，请先加入省份.");
        }

        // Priority uniqueness is only checked inside this province; the same priority under
        // another province is accepted, and findCity then returns the first match.
        District c = p.findChildById(priority);
        if (c != null) {
            throw new IllegalStateException("provincePriority=" + provincePriority
                    + "对应的省下已经存在id=" + priority + "的城市！");
        }

        c = new District(priority, cityCode, name);
        c.latitude = latitude;
        c.longitude = longitude;
        c.level = level;

        p.addChild(c);

        return c;
    }

    /**
     * 在各省中查找id对应的城市的信息
     * @param id 要查找的城市的id
     * @return 找到的城市，不存在时返回null
     */
    public final District findCity(int id) {
        District p;
        Vector ps = getProvinces();
        // Provinces are scanned in the order of the root's children Vector and the first city
        // found wins; null comes back only after the last province has been checked.
        for (int i = 0; i < ps.size(); i++) {
            p = (District) ps.elementAt(i);

            District c = p.findChildById(id);
            if (c != null) {
                return c;
            }
        }

        return null;
    }

    /**
     * 将该城市注册器里的信息以一定的格式输出形成字符串方便查看调试
     * @return String 代表有排版的城市注册器里的信息
     */
    public final String toString() {
        String crlf = "\n";
        String space = "  ";

        StringBuffer sb = new StringBuffer(20 * 1024);

        District p;
        District c;
        int i = 0;
        Vector ps = getProvinces();
        for (i = 0; i < ps.size(); i++) {
            p = (District) ps.elementAt(i);

            // Each province goes on its own line, and each of its cities on a following line
            // indented by four spaces, e.g. newline, province name, newline, four spaces, city
            // name.
            sb.append(crlf);
            sb.append(p.name);

            Vector cities = getCities(i);
            for (int j = 0; j < cities.size(); j++) {
                c = (District) cities.elementAt(j);

                sb.append(crlf);
                sb.append(space);
                sb.append(space);
                sb.append(c.name);
            }
        }

        return sb.toString();
    }

    public static CityRegistry getInstance() {
        return instance;
    }
}
