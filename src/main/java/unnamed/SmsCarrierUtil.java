/*
 * Decides from the device's SMSC and MMSC properties, read once at class load and replaceable
 * through the setters, whether SMS sending is allowed and which carrier string to report. The MMSC
 * is checked first; an unrecognised MMSC is logged and the decision falls through to the SMSC
 * test, and with neither address known sending is allowed.
 */
package unnamed;

public final class SmsCarrierUtil {
    private static String smscAddress = System.getProperty("wireless.messaging.sms.smsc");
    private static String mmscAddress = System.getProperty("wireless.messaging.mms.mmsc");

    public static boolean checkSmsAllowed() {
        if (mmscAddress != null) {
            try {
                // A recognised mmsc decides the result outright; only the IllegalArgumentException
                // from an unrecognised one falls through to the smsc check.
                return isMonternetMmsc(mmscAddress);
            } catch (IllegalArgumentException e) {
                Log.info("不正常的mmsc=" + mmscAddress);
            }
        }
        if (smscAddress != null) {
            return isSmscValid(smscAddress);
        }
        return true;
    }


    /**
     * Substring test: containing "monternet" gives true, otherwise containing "myuni" gives false,
     * and anything else throws IllegalArgumentException; "monternet" wins if both occur.
     */
    public static boolean isMonternetMmsc(String mmsc) {
        String monternet = "monternet";
        String myuni = "myuni";
        if (null == mmsc) {
            throw new NullPointerException("mmsc不可为null");
        }
        if (mmsc.indexOf(monternet) != -1) {
            return true;
        } else if (mmsc.indexOf(myuni) != -1) {
            return false;
        }
        throw new IllegalArgumentException("不识别的mmsc!");
    }

    public static String getSmsc() {
        return smscAddress;
    }

    /**
     * Looks at the ninth character from the end, e.g. charAt(4) for a 13-character smsc; any
     * character other than '0' there returns true. Strings shorter than nine characters throw.
     */
    public static boolean isSmscValid(String smsc) {
        byte controlLength = 9;
        if (smsc == null) {
            throw new NullPointerException("smsc不能为null!");
        }
        if (smsc.length() < controlLength) {
            throw new IllegalArgumentException("smsc长度应当大于" + controlLength);
        }
        char identifier = smsc.charAt(smsc.length() - controlLength);
        if (identifier != '0') { //倒数第9位不为0，条件满足
            return true;
        }
        return false;
    }

    public static String getCarrierName() {
        String name = "JME";
        String unkowToken = "Unkown";
        // A known smsc is itself returned as the carrier name, ahead of any mmsc check.
        if (smscAddress != null) {
            return smscAddress;
        }
        if (mmscAddress != null) {
            try {
                // The result is discarded; the call only separates recognised mmscs, which both
                // give "JMECarrier", from unrecognised ones, which fall through to the unknown
                // name.
                isMonternetMmsc(mmscAddress);
                return name + "Carrier";
            } catch (IllegalArgumentException e) {
                Log.info("不正常的mmsc=" + mmscAddress);
            }
        }
        return name + unkowToken + "Carrier";
    }

    public static void setSmsc(String smsc) {
        smscAddress = smsc;
    }

    public static void setMmsc(String mmsc) {
        mmscAddress = mmsc;
    }

}
