// Compile-time stand-in for JSR-120 (WMA) javax.wireless.messaging.Message: the members this program calls.
package javax.wireless.messaging;

public interface Message {
}
