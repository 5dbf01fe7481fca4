/*
 * Keeps SMS payment state in static fields shared by the whole class: how many messages are still
 * to send, a day or use counter, the first server time and the active SmsConfig. setConfig or load
 * must supply a config first, because most methods throw or fail while it is null. ping2 sends one
 * message through SmsSender and gives it a fresh SmsPayment as listener. Its onEvent then adjusts
 * the count and passes the result code on to every listener added to the shared dispatcher. Most
 * state changes are saved at once through persist, which stores the encrypted serialize output in
 * record 9.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SmsPayment
implements TaskListener {
    /**
     * Evaluated once at class load; mode is 0 when SMS is allowed and 1 otherwise, and is the slot
     * used for the config's limit, weight and text.
     */
    private static boolean primary = SmsCarrierUtil.checkSmsAllowed();
    private static int mode = primary ? 0 : 1;
    private static String statusText = "";
    public static DateTime firstServerTime = new DateTime();
    private static int pickValue;
    /**
     * Starts at -1, so isSmsExhausted reports true and sendSms throws until setConfig or load sets
     * a real count.
     */
    private static int remainingCount = -1;
    private static SmsConfig config = null;
    private static EventDispatcher dispatcher = new EventDispatcher();

    private SmsPayment() {
    }

    public static boolean isSmsExhausted() {
        if (config == null) {
            throw new IllegalStateException("\u8fd8\u6ca1\u6709\u8bbe\u7f6eSP\u914d\u7f6e\uff01");
        }
        return remainingCount <= 0;
    }

    /**
     * Uses the same slot choice as mode: slot 0 when primary, otherwise slot 1.
     */
    public static void ping2(TaskListener taskListener) {
        if (primary) {
            SmsPayment.sendSms(0, config, taskListener);
        } else {
            SmsPayment.sendSms(1, config, taskListener);
        }
    }

    /**
     * The listener is added to the shared dispatcher before the count check, so it is also
     * notified of later results.
     */
    private static void sendSms(int slot, SmsConfig smsConfig, TaskListener taskListener) {
        if (taskListener == null) {
            throw new NullPointerException("ping(),lsr\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        }
        dispatcher.addListener(taskListener);
        String number = smsConfig.getNumber(slot);
        String code = smsConfig.getCode(slot);
        if (remainingCount <= 0) {
            throw new IllegalStateException("\u5df2\u7ecf\u65e0\u9700\u518d\u53d1\u9001\u77ed\u4fe1\uff01");
        }
        // The text is the config number followed by the request key; number "N" and key
        // "ST_3_42_0" give "NST_3_42_0".
        String text = new StringBuffer(String.valueOf(number)).append(SmsPayment.buildRequestKey(smsConfig)).toString();
        // The count is lowered and saved before the send starts; restoreCredit and sendFailed add
        // the message back when the result arrives.
        --remainingCount;
        SmsPayment.persist();
        new SmsSender().send(code, text, new SmsPayment());
    }

    /**
     * Only messages of type 500 are handled and others are ignored; arg 501 means sent, 502 means
     * give the credit back, 503 means failed, and any other arg throws.
     */
    public final void onEvent(Message message) {
        if (message.type == 500) {
            int arg = message.arg;
            if (arg == 501) {
                SmsPayment.sendSucceeded();
            } else if (arg == 502) {
                SmsPayment.restoreCredit();
            } else if (arg == 503) {
                SmsPayment.sendFailed();
            } else {
                throw new IllegalArgumentException(new StringBuffer("\u4e0d\u8bc6\u522b\u7684ihint=").append(arg).toString());
            }
        }
    }

    /**
     * Undoes the decrement made in sendSms, saves it, and forwards code 502 to the listeners.
     */
    private static void restoreCredit() {
        ++remainingCount;
        SmsPayment.persist();
        Message message = new Message(500, 502, null);
        dispatcher.dispatch(message);
    }

    /**
     * Does the same as restoreCredit but also logs an error and forwards code 503.
     */
    private static void sendFailed() {
        ++remainingCount;
        SmsPayment.persist();
        Log.error("\u77ed\u4fe1\u53d1\u9001\u4e0d\u6210\u529f\uff01");
        Message message = new Message(500, 503, null);
        dispatcher.dispatch(message);
    }

    /**
     * Leaves the count unchanged, since sendSms already lowered it, and only builds the status
     * text shown afterwards.
     */
    private static void sendSucceeded() {
        if (remainingCount <= 0) {
            statusText = "\u4ed8\u8d39\u6210\u529f\u3002\u6b22\u8fce\u4f7f\u7528\u8001\u864e\u5730\u56fe\u8f6f\u4ef6\uff01";
        } else {
            // The unit price is divided by 100 for display, so a limit of 150 shows as 1.5.
            statusText = new StringBuffer("\u53d1\u9001\u6210\u529f\uff0c\u60a8\u8fd8\u9700\u8981\u53d1\u9001").append(remainingCount).append("\u6761\u77ed\u4fe1\u3002\u6bcf\u6761\u77ed\u4fe1\u6536\u8d39").append((float)SmsPayment.getUnitPrice() / 100.0f).append("\u5143\u3002").toString();
        }
        Message message = new Message(500, 501, null);
        dispatcher.dispatch(message);
    }

    public static String getStatusText() {
        return statusText;
    }

    public static int getUnitPrice() {
        return config.getLimit(mode);
    }

    /**
     * The key is symbol, typeCode, "_", level, "_", app id, then "_0"; symbol "S", typeCode "T",
     * level 3 and app id "42" give "ST_3_42_0".
     */
    public static String buildRequestKey(SmsConfig smsConfig) {
        StringBuffer stringBuffer = new StringBuffer(1024);
        stringBuffer.append(smsConfig.symbol);
        stringBuffer.append(smsConfig.typeCode);
        stringBuffer.append("_");
        stringBuffer.append(smsConfig.level);
        stringBuffer.append("_");
        stringBuffer.append(AppConfig2.getAppId());
        stringBuffer.append("_");
        stringBuffer.append(String.valueOf(0));
        return stringBuffer.toString();
    }

    /**
     * Reads the layout that serialize writes, in the same order: remaining count, six date fields,
     * pickValue, then a length and that many config bytes. It does not call persist.
     */
    public static void load(byte[] data) throws IOException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        int count = dataInputStream.readInt();
        int year = dataInputStream.readInt();
        int month = dataInputStream.readInt();
        int day = dataInputStream.readInt();
        int hour = dataInputStream.readInt();
        int minute = dataInputStream.readInt();
        int second = dataInputStream.readInt();
        int remaining = dataInputStream.readInt();
        int configLength = dataInputStream.readInt();
        byte[] configBytes = new byte[configLength];
        dataInputStream.read(configBytes);
        byteArrayInputStream.close();
        dataInputStream.close();
        remainingCount = count;
        firstServerTime = new DateTime(year, month, day, hour, minute, second);
        pickValue = remaining;
        // A stored length of 0 means no config was saved, so config is set back to null.
        config = configLength == 0 ? null : SmsConfig.fromBytes(configBytes);
    }

    public static byte[] serialize() throws IOException {
        byte[] result = null;
        // This is only the starting buffer size; ByteArrayOutputStream grows past it if the config
        // is larger.
        int capacity = 5120;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(capacity);
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        dataOutputStream.writeInt(remainingCount);
        dataOutputStream.writeInt(firstServerTime.year);
        dataOutputStream.writeInt(firstServerTime.month);
        dataOutputStream.writeInt(firstServerTime.day);
        dataOutputStream.writeInt(firstServerTime.hour);
        dataOutputStream.writeInt(firstServerTime.minute);
        dataOutputStream.writeInt(firstServerTime.second);
        dataOutputStream.writeInt(pickValue);
        // Writing length 0 with no bytes after it is what load reads as "no config".
        if (config == null) {
            dataOutputStream.writeInt(0);
            dataOutputStream.write(new byte[0]);
        } else {
            byte[] configBytes = config.toBytes();
            dataOutputStream.writeInt(configBytes.length);
            dataOutputStream.write(configBytes);
        }
        dataOutputStream.flush();
        result = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        dataOutputStream.close();
        return result;
    }

    public static boolean isFree() {
        if (config == null) {
            throw new IllegalStateException("\u8fd8\u6ca1\u6709\u8bbe\u7f6eSP\u914d\u7f6e\uff01");
        }
        // 永久免费：pickValue 为 -1（SPTest）且不收任何费用
        return config.pickValue == -1 && config.limit == 0 && config.getLimit(0) == 0 && config.getLimit(2) == 0 && config.getLimit(1) == 0;
    }

    public static boolean hasRemaining() {
        return pickValue > 0;
    }

    /**
     * Used only in the day-based trial (config.enabled). If config.pickValue is 7 and daysBetween
     * returns 3, the value becomes 4 and the result is true. The value is saved only when it
     * changes.
     */
    public static boolean updateRemaining(DateTime dateTime) {
        if (firstServerTime == null) {
            throw new IllegalStateException("\u8fd8\u672a\u8bbe\u7f6efirstSeverTime\uff01");
        }
        if (config == null) {
            throw new IllegalStateException("\u8fd8\u672a\u8bbe\u7f6eSP\u914d\u7f6e\uff01");
        }
        if (!config.enabled) {
            throw new IllegalStateException("\u5f53\u524dSP\u8bd5\u7528\u6a21\u5f0f\u662f\u6309\u6b21\u8ba1\u8d39\uff01");
        }
        int elapsedDays = dateTime.daysBetween(firstServerTime);
        int remaining = config.pickValue - elapsedDays;
        if (pickValue != remaining) {
            pickValue = remaining;
            SmsPayment.persist();
        }
        return pickValue > 0;
    }

    /**
     * IOException is only logged, so the fields in memory keep their new values even when saving
     * fails.
     */
    private static void persist() {
        try {
            byte[] data = SmsPayment.serialize();
            RmsStore.storeRecord(9, ByteCodec.encrypt(data));
            RmsStore.closeStore();
        }
        catch (IOException iOException) {
            Log.debug("SP.store()", iOException);
        }
    }

    public static void setFirstServerTime(DateTime dateTime) {
        firstServerTime = dateTime;
        SmsPayment.persist();
    }

    public static int getRemaining() {
        return pickValue;
    }

    public static String getDeviceId() {
        return SmsCarrierUtil.getCarrierName();
    }

    public static String getSmsNumber() {
        return config.getText(mode);
    }

    public static int getRemainingCount() {
        return remainingCount;
    }

    public static SmsConfig getConfig() {
        return config;
    }

    /**
     * Replaces the whole state: remainingCount comes from the config weight for the current mode,
     * pickValue from the config, and firstServerTime from AppConfig2.getSettings when that is not
     * null. The result is then saved.
     */
    public static void setConfig(SmsConfig smsConfig) {
        if (smsConfig == null) {
            throw new NullPointerException("config\u4e0d\u80fd\u4e3a\u7a7a!");
        }
        config = smsConfig;
        remainingCount = smsConfig.getWeight(mode);
        pickValue = smsConfig.pickValue;
        if (AppConfig2.getSettings() != null) {
            firstServerTime = AppConfig2.getSettings();
        }
        SmsPayment.persist();
    }

    /**
     * Used only in the per-use mode, the opposite of updateRemaining. It stops at 0 and does not
     * save; the new value is written on the next persist.
     */
    public static void consume() {
        if (config == null) {
            throw new IllegalStateException("\u8fd8\u672a\u8bbe\u7f6eSP\u914d\u7f6e\uff01");
        }
        if (config.enabled) {
            throw new IllegalStateException("can not call this function when try by days!");
        }
        if (pickValue > 0) {
            --pickValue;
        }
    }

    public static boolean isConfigured() {
        return config != null;
    }
}
