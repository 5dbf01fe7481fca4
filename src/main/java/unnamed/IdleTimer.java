package unnamed;

import com.mirora.map.MainMIDlet;

/**
 * Runs its own thread. It calls onTimeout about 300 ms after checkIdle arms it. If another event
 * finishes first, onRepeat fires instead and the timeout is cancelled.
 */
public final class IdleTimer
    implements Runnable {

    private long startTime = 0;
    private long endTime;
    private long pendingStart;
    private boolean pending = false;
    private IdleCallback callback;

    public IdleTimer(final IdleCallback callback) {

        this.callback = callback;

        (new Thread(this)).start();
    }

    public void run() {

        waitLoop:
        while(true) {

            if(!pending) {
                synchronized(this) {
                    try {
                        // Checked again inside the lock, so a notifyAll from checkIdle between the
                        // first test and wait is not lost.
                        if(!pending) {
                            wait();
                        }
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {

                int waitTime = 300;

                // Polls in three 100 ms steps, so clearing pendingStart cancels the timeout within
                // one step.
                do {
                    MainMIDlet.sleep(100);

                    waitTime -= 100;

                    if(pendingStart == 0) {

                        pending = false;

                        continue waitLoop;
                    }

                } while(waitTime > 0);

                pending = false;

                fireTimeout();
            }
        }
    }

    private void fireTimeout() {

        endTime = 0;
        pendingStart = 0;

        callback.onTimeout();
    }

    private void fireRepeat() {

        endTime = 0;
        pendingStart = 0;

        callback.onRepeat();
    }

    public void markStart() {

        startTime = System.currentTimeMillis();
    }

    public void markEnd() {

        endTime = System.currentTimeMillis();
    }

    public void checkIdle() {

        if(endTime < startTime) {

            //This is an overlapping event.  Hold off until this
            //current event completes.
            return;
        }

        if(pendingStart == 0) {

            synchronized(this) {

                pending = true;
                pendingStart = System.currentTimeMillis();
                notifyAll();
            }

        } else {

            // endTime after pendingStart means an event finished after the timer was armed.
            // fireRepeat clears pendingStart, which also stops the countdown in run.
            if(endTime > pendingStart) {

                //This can only be true if another event
                //has completed subsequently to pendingStart
                fireRepeat();
            }
        }
    }
}
