/*
 * Static helpers that identify the handset from system properties: matching the platform string
 * against a table of model names, reducing it to letters and digits, reading the IMEI and IMSI
 * under the keys different vendors use, and flagging special devices. isSpecialDevice combines two
 * checks, each testing an IMEI prefix and falling back to a platform-name test when no IMEI is
 * found or the prefix does not match. Nothing is cached, so every call reads the properties again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public final class DeviceUtil {
    /**
     * Model substrings searched for in the uppercased platform property; matching is by substring,
     * so an entry hits anywhere inside a longer platform string.
     */
    public static final String[] knownModels = new String[] {
            "N71", "N73", "N75", "N76", "N77", "N78", "N79", "N80", "N81", "N82", "N85", "N86", "N91",
            "N92", "N93", "N95", "N96", "N97", "E50", "E51", "E52", "E55", "E61", "E62", "E63",
            "E65", "E66", "E70", "E71", "E72", "E75", "5320", "5630", "5700", "5730", "6110", "6120",
            "6121", "6124", "6210", "5500", "3250", "6220", "6290", "6650", "6710", "6720", "6730",
            "6790", "5530", "5800", "I400", "I408", "I450", "I458", "I520", "I550", "I558", "I560",
            "I568", "I7110", "I8510", "G810", "G818", "L870", "L878", "KT610", "KS10", "KT770"};

    /**
     * Returns false for null; otherwise returns true on the first table entry found inside the
     * uppercased platform, e.g. "NokiaN95-3/20.0" becomes "NOKIAN95-3/20.0" and matches "N95".
     */
    public static boolean isKnownModel(String platform) {
        if (platform == null) {
            return false;
        }
        // Uppercasing is needed because the table entries are uppercase, so a lowercase "nokian95"
        // still matches.
        String upper = platform.toUpperCase();
        for (int i = 0; i < knownModels.length; ++i) {
            if (upper.indexOf(knownModels[i]) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads microedition.platform and keeps only letters and digits, e.g. "Nokia N95/20.0" becomes
     * "NokiaN95200"; when the property is absent it returns a fixed placeholder string instead.
     */
    public static String getPlatformName() {
        String name = null;
        if ((name = System.getProperty("microedition.platform")) == null) {
            return "UnkownPlatform";
        }
        name = stripNonAlnum(name);
        return name;
    }

    /**
     * Keeps digits and upper- and lower-case letters in their original order and drops everything
     * else; the buffer is sized to the input length because the result can only be shorter. A null
     * input throws from origin.length().
     */
    public static String stripNonAlnum(String origin) {
        StringBuffer buffer = new StringBuffer(origin.length());
        for (int i = 0; i < origin.length(); i++) {
            char ch = origin.charAt(i);
            if (Character.isDigit(ch) || Character.isUpperCase(ch) || Character.isLowerCase(ch)) {
                buffer.append(ch);
            }
        }
        String transformed = buffer.toString();
        return transformed;
    }

    /**
     * True when either check matches; each check can succeed through its IMEI prefix or through
     * its platform-name fallback.
     */
    public static boolean isSpecialDevice() {
        return (matchesImeiPrefixA() || matchesImeiPrefixB());
    }

    /**
     * True if the IMEI starts with the listed prefix; otherwise, including when no IMEI can be
     * read, true only if the platform contains S5230.
     */
    private static boolean matchesImeiPrefixA() {
        final String[] prefixes = new String[] {
                "355075"
        };
        String imei = getImei();
        if (imei == null) {
            return isS5230();
        }
        for (int i = 0; i < prefixes.length; ++i) {
            if (imei.startsWith(prefixes[i])) {
                return true;
            }
        }
        return isS5230();
    }

    /**
     * Same shape as matchesImeiPrefixA, with its own prefix and an S5600 platform fallback.
     */
    private static boolean matchesImeiPrefixB() {
        final String[] prefixes = new String[] {
                "356416"
        };
        String imei = getImei();
        if (imei == null) {
            return isS5600();
        }
        for (int i = 0; i < prefixes.length; ++i) {
            if (imei.startsWith(prefixes[i])) {
                return true;
            }
        }
        return isS5600();
    }

    /**
     * Case-insensitive substring test of the platform property; false when the property is absent.
     */
    private static boolean isS5600() {
        String manufacturer = System.getProperty("microedition.platform");
        if (manufacturer == null) {
            return false;
        }
        String upperManufacturer = manufacturer.toUpperCase();
        if (upperManufacturer.indexOf("S5600") != -1) {
            return true;
        }
        return false;
    }

    private static boolean isS5230() {
        String manufacturer = System.getProperty("microedition.platform");
        if (manufacturer == null) {
            return false;
        }
        String upperManufacturer = manufacturer.toUpperCase();
        if (upperManufacturer.indexOf("S5230") != -1) {
            return true;
        }
        return false;
    }

    /**
     * Tries each vendor-specific key in order and returns the first non-null value, so earlier
     * keys take precedence if several are set; returns null when none is.
     */
    public static String getImei() {
        final String[] keys = new String[] {
                "IMEI", "com.nokia.mid.imei", "imei", "com.nokia.IMEI", "com.siemens.IMEI",
                "com.sonyericsson.imei", "phone.IMEI", "com.samsung.imei"};
        for (int i = 0; i < keys.length; ++i) {
            String imei = System.getProperty(keys[i]);
            if (imei != null) {
                return imei;

            }
        }
        return null;
    }

    /**
     * Same ordered lookup as getImei, over the IMSI property keys.
     */
    public static String getImsi() {
        final String[] keys = new String[] {"IMSI", "com.nokia.mid.imsi", "imsi", "phone.IMSI"};
        for (int i = 0; i < keys.length; ++i) {
            String imsi = System.getProperty(keys[i]);
            if (imsi != null) {
                return imsi;

            }
        }
        return null;
    }

    public static void setListSelectCommand(List list, Command selectCommand) {
        list.setSelectCommand(selectCommand);
    }
}
