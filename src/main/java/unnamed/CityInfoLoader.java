/*
 * Reads the bundled city table, decodes it as UTF-8 and fills the shared registry with provinces
 * and cities. The text is split into rows on CRLF and into columns on commas. Each data row adds
 * one city, and its province is registered the first time that province priority appears.
 */
package unnamed;

import java.io.IOException;

/**
 * 功能：加载城市描述文件
 */
public final class CityInfoLoader {
    /**
     * 加载城市代码文件。
     * @return CityRegistry 解析后的全国城市信息，包括省名、城市名、经纬度、等级等属性；文件不存在时返回null
     * @throws IOException 加载城市代码过程中可能出现的异常
     */
    public static CityRegistry loadCityInfo()
            throws IOException {
        /*
         * 城市代码文件按"UTF-8"编码解析
         */
        byte[] fileData = ResourceLoader.readResource("/cityinfo.txt");
        if (fileData == null) {
            return null;
        }

        String fileContent = new String(fileData, "UTF-8");
        String[][] datas = StringSplitter.splitTable(fileContent,
                                                           ",", "\r\n");
        int size = datas.length;

        CityRegistry registry = CityRegistry.getInstance();

        // Starts at row 1, so the first row is skipped as a header. Each later row needs eight
        // columns: province, city, latitude, longitude, level, city code, province priority and
        // city priority.
        for (int i = 1; i < size; i++) {
            String provinceName = datas[i][0];
            String cityName = datas[i][1];
            // A malformed number throws an unchecked NumberFormatException, and the rows before it
            // stay in the registry.
            float latitude = Float.parseFloat(datas[i][2]);
            float longitude = Float.parseFloat(datas[i][3]);
            int level = Integer.parseInt(datas[i][4]);
            int cityCode = Integer.parseInt(datas[i][5]);
            int provincePriority = Integer.parseInt(datas[i][6]);
            int priority = Integer.parseInt(datas[i][7]);

            District provinceInfo = registry
                    .findProvince(provincePriority);
            if (provinceInfo == null) {
                registry.addProvince(provincePriority, provinceName);
            }

            registry.addCity(priority, cityCode, provincePriority, cityName,
                             latitude, longitude, level);
        }

        return registry;
    }
}
