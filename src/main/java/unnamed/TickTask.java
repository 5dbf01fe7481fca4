package unnamed;

import java.util.TimerTask;

public final class TickTask
extends TimerTask {
    private EventDispatcher dispatcher = new EventDispatcher();

    public TickTask(TaskListener jmonitor) {
        if (jmonitor == null) {
            throw new NullPointerException();
        }
        this.dispatcher.addListener(jmonitor);
    }

    public final void run() {
        Message msg = new Message(300, 0, null);
        this.dispatcher.dispatch(msg);
    }
}
