/*
 * Timer task that, on each run, sends a Message of type 300 and code 0 through an EventDispatcher
 * to the single non-null listener given at construction.
 */
package unnamed;

import java.util.TimerTask;

public final class TickTask
extends TimerTask {
    private EventDispatcher dispatcher = new EventDispatcher();

    public TickTask(TaskListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        this.dispatcher.addListener(listener);
    }

    public final void run() {
        this.dispatcher.dispatch(new Message(300, 0, null));
    }
}
