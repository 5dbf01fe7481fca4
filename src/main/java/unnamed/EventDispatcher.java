/*
 * Keeps a set of TaskListeners and hands each message to every one of them.
 */
package unnamed;

import java.util.Vector;

/**
 * 把消息分发给一组任务监听器。
 */
public final class EventDispatcher {
    private Vector listeners = new Vector(2);

    /**
     * 添加监听器，忽略null和重复的
     */
    public final synchronized void addListener(TaskListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public final void dispatch(Message message) {
        // Listeners are copied under the lock and called outside it, so a listener added during
        // dispatch is first called on the next message.
        TaskListener[] copy;
        synchronized (this) {
            copy = new TaskListener[listeners.size()];
            listeners.copyInto(copy);
        }
        for (int i = 0; i < copy.length; i++) {
            copy[i].onEvent(message);
        }
    }
}
