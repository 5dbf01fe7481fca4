package unnamed;

import java.util.Hashtable;

/**
 * 运行时设置：当前城市、请求的公共参数、服务器应答保存的信息（服务器时间、升级信息、上次起终点）。
 */
public final class AppConfig2 {

    private static final String encoding = "UTF-8";
    private static final String appId = "1.7J";
    private static final String serviceNumber = "4000000000";

    private static String versionCode = "1";
    private static String cityName = "";
    /**
     * Stays -1 until setCity is called, so fillParams sends c="-1" for a request made before any
     * city is known.
     */
    private static int cityCode = -1;

    /** 手机串号（IMEI）与SIM卡号（IMSI），联网成功一次后不再发送 */
    private static String phoneCode;
    private static String simCode;
    /**
     * Nothing shown sets this back to true, so after disablePhone the pk parameter is left out for
     * the rest of the run.
     */
    private static boolean phoneEnabled = true;
    private static boolean simEnabled = true;

    private static boolean autoUpdateCheck = true;
    private static DateTime settings;
    private static ParsedEntry updateInfo;
    private static String lastStart;
    private static String lastEnd;

    private AppConfig2() {
    }

    /**
     * 加入每次请求都带的参数：v=版本号，c=城市代码（omitCity为true时不加），pk/sc=手机/SIM卡号（只到第一次联网成功），
     * 以及待上报的拨号统计。
     */
    public static void fillParams(Hashtable params, boolean omitCity) {
        // Hashtable rejects null values, so fillParams throws NullPointerException if
        // setVersionCode was given null.
        params.put("v", versionCode);
        if (!omitCity) {
            putCityCode(params, cityCode);
        }
        if (phoneEnabled && phoneCode != null) {
            params.put("pk", phoneCode);
        }
        if (simEnabled && simCode != null) {
            params.put("sc", simCode);
        }
        // Runs on every call after the fixed keys, so any pending dial statistics go out with
        // whichever request comes next.
        HistoryStore.addStats(params);
    }

    public static void putCityCode(Hashtable params, int code) {
        params.put("c", String.valueOf(code));
    }

    public static int getCityCode() {
        return cityCode;
    }

    public static void setCity(String name, int id) {
        // Null becomes "" so getCityName never returns null; the soft-key bar draws it directly.
        cityName = name == null ? "" : name;
        cityCode = id;
    }

    public static String getCityName() {
        return cityName;
    }

    public static String getEncoding() {
        return encoding;
    }

    public static String getAppId() {
        return appId;
    }

    /** 推荐短信里的客户端标识：有手机串号时用串号，否则用平台名 */
    public static String getClientId() {
        // Falls back to the platform name, so the result is never null as long as getPlatformName
        // returns a value.
        return phoneCode != null ? phoneCode : DeviceUtil.getPlatformName();
    }

    public static void setVersionCode(String code) {
        versionCode = code;
    }

    public static void setPhoneCode(String code) {
        phoneCode = code;
    }

    public static void setSimCode(String code) {
        simCode = code;
    }

    public static void disablePhone() {
        phoneEnabled = false;
    }

    public static void disableSim() {
        simEnabled = false;
    }

    public static DateTime getSettings() {
        return settings;
    }

    public static void setSettings(DateTime time) {
        settings = time;
    }

    public static ParsedEntry getUpdateInfo() {
        return updateInfo;
    }

    public static void setUpdateInfo(ParsedEntry entry) {
        updateInfo = entry;
    }

    public static boolean hasUpdateInfo() {
        return updateInfo != null;
    }

    /** 自动检查升级只在启动后做一次 */
    public static boolean isAutoUpdateCheckDue() {
        return autoUpdateCheck;
    }

    public static void disableAutoUpdateCheck() {
        autoUpdateCheck = false;
    }

    public static String getLastStart() {
        return lastStart;
    }

    public static void setLastStart(String text) {
        lastStart = text;
    }

    public static String getLastEnd() {
        return lastEnd;
    }

    public static void setLastEnd(String text) {
        lastEnd = text;
    }

    public static String getServiceNumber() {
        return serviceNumber;
    }

    /** 地图中心所在城市变化时（Message(0, 城市id)）更新当前城市 */
    public static TaskListener createCityListener() {
        return new TaskListener() {
            public void onEvent(Message message) {
                // Other message types and invalid ids are ignored, and an id with no registered
                // district leaves the current city unchanged.
                if (message.type == 0 && ImageFrame.isValidCityId(message.arg)) {
                    District city = CityRegistry.getInstance().findCity(message.arg);
                    if (city != null) {
                        setCity(city.name, message.arg);
                    }
                }
            }
        };
    }
}
