package unnamed;

/**
 * Process-wide settings kept in static fields. Every caller shares them, and a setter takes effect
 * on the next getter call.
 */
public final class AppConfig {

    /**
     * TileBuffer adds this margin to the view size. A value of zero or less turns off margin tile
     * loading.
     */
    private static int tileMargin = 128;
    private static String appName = "j2me";
    private static boolean useWapGateway = false;

    private static boolean positionMode = false;
    // 控制屏蔽关键字逻辑
    private static String[] blockedWords = { "(", ")", "_", "-", "^", "$", "！", "。", "，", "；", ";", "@", "#", "%", "&", "!", "?", "/", "\\", "<", ">", ":", "*", "\"", "|", "\""};
    
    
    private static int mode = 0;    
    private AppConfig() {}

    public static int getTileMargin() {

        return tileMargin;
    }

    public static void setTileMargin(final int tileMargin) {

        AppConfig.tileMargin = tileMargin;
    }

    /**
     * When the WAP gateway flag is set, each URL goes through the gateway host instead of the
     * public host name.
     */
    public static String getDownloadBaseUrl() {

        if(useWapGateway) {

            return "http://10.0.0.172/MapApp/1.7J/";
        }

        return "http://download.mapservice.example/MapApp/1.7J/";
    }

    public static String getAppName() {

        return appName;
    }

    public static void setUseWapGateway(final boolean useWapGateway) {

        AppConfig.useWapGateway = useWapGateway;
    }

    public static void setPositionMode(final boolean positionMode) {

        AppConfig.positionMode = positionMode;
    }

    public static boolean isPositionMode() {

        return positionMode;
    }

    /**
     * Chooses one of four endpoints. Position mode picks the position service over the local one,
     * and the gateway flag picks the gateway form of either.
     */
    public static String getServiceUrl() {

        if(positionMode) {

            if(useWapGateway) {

                return "http://10.0.0.172/map_position";
            }

            return "http://position.mapservice.example/map_position";
        }

        if(useWapGateway) {
            
          
            return "http://10.0.0.172/cormorant/local";
        }

        return "http://local.mapservice.example/cormorant/local";
    }

    /**
     * Gives the same local endpoint as getServiceUrl outside position mode, but the argument
     * decides the gateway choice instead of the stored flag.
     */
    public static String getLocalUrl(final boolean viaWapGateway) {

        if(viaWapGateway) {
            
          
            return "http://10.0.0.172/cormorant/local";
        }

        return "http://local.mapservice.example/cormorant/local";
    }

    /**
     * Returns bare host names with no gateway variant. Only position mode changes the result.
     */
    public static String getServiceHost() {

        if(positionMode) {

            return "position.mapservice.example";
        }

        return "local.mapservice.example";
    }

    public static String getDownloadHost() {

        return "download.mapservice.example";
    }

    public static boolean isSupported() {

        return true;
    }

    public static void setMode(int mode) {
        
        AppConfig.mode = mode;
    }
    public static int getMode() {
        
        return mode;
    }
    
    // 控制屏蔽关键字逻辑开始
    private static String[] getBlockedWords() {
        
        return AppConfig.blockedWords;
    }
    // 判断指定的字符串是否包含在屏蔽关键字列表中
    public static boolean containsBlockedWord(final String baseString) {
        
        String[] blockedWords = getBlockedWords();
        
        for(int wordIndex = 0;
            wordIndex < blockedWords.length;
            ++wordIndex) {
            
            if(baseString.indexOf(blockedWords[wordIndex]) > -1) {
                
                return true;
            }
        }
        
        return false;
    }
    // 控制屏蔽关键字逻辑结束
}
