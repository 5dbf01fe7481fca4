/*
 * Sends one text message and blocks until done, then reports the outcome to the listener as a
 * Message of type 500. Its value is 501 on success, 502 when the platform refuses permission, and
 * 503 on any other error.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 发送短信（JSR-120），结果以 Message(500, 501 成功 / 502 不允许 / 503 失败) 通知。
 */
public final class SmsUtil {

    private SmsUtil() {
    }

    public static void sendSms(String phone, String text, TaskListener listener) {
        MessageConnection connection = null;
        // Starts as failure, so only a send that completes changes it to 501.
        int result = 503;
        try {
            connection = (MessageConnection) Connector.open("sms://" + phone);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            result = 501;
        } catch (SecurityException e) {
            // Caught before Throwable so that a refused permission gets its own code.
            result = 502;
        } catch (Throwable e) {
            // 没有短信功能（如模拟器）或发送出错：只算失败，不能当作已发送
            Log.debug("SmsUtil.sendSms()", e);
            result = 503;
        } finally {
            if (connection != null) {
                try {
                    // Close errors are ignored; they do not change the result already decided.
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
        listener.onEvent(new Message(500, result, null));
    }
}
