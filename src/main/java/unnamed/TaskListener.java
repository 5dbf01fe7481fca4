/*
 * Declares one callback, onEvent, through which implementers receive a Message.
 */
package unnamed;

/**
 * 执行任务监听接口。
 */
public interface TaskListener {

    public abstract void onEvent(Message message);
}
