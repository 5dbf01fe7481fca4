// Compile-time stand-in for JSR-120 (WMA) javax.wireless.messaging.TextMessage: the members this program calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String data);
}
