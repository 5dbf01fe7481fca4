/*
 * Mutable holder pairing an integer type code and argument with any payload object.
 */
package unnamed;

/**
 * 消息：类型、整数参数和附带的数据对象。
 */
public final class Message {

    public int type;
    public int arg;
    public Object payload;

    public Message(int type, int arg, Object payload) {
        this.type = type;
        this.arg = arg;
        this.payload = payload;
    }
}
