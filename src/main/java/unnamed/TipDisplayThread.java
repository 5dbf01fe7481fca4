/*
 * Background thread that hides a MapView's tip five seconds after show makes it visible, then
 * waits on its own monitor for the next show; the caller must start it.
 */
package unnamed;

import com.mirora.map.MainMIDlet;

/**
 * 定时隐藏提示的线程
 */
public final class TipDisplayThread extends Thread {

    private long deadline;
    private long remaining;
    public final MapView owner;
    private volatile boolean idle;

    TipDisplayThread(MapView owner) {
        this.owner = owner;
        this.idle = true;
    }

    public final void run() {
        while (true) {
            if (!idle) {
                this.remaining = this.deadline - System.currentTimeMillis();
                // Re-reads the clock after each sleep, so waking early just sleeps again for what
                // is left.
                while (this.remaining > 0) {
                    MainMIDlet.sleep(this.remaining);
                    this.remaining = this.deadline - System.currentTimeMillis();
                }
                MapView.setTipVisible(this.owner, false);
                MapView.refreshTip(this.owner);

                idle = true;
            } else {
                synchronized (this) {
                    try {
                        // idle is rechecked under the monitor, so a show that ran after the outer
                        // check is not missed by waiting.
                        if (idle) {
                            this.wait();
                        }
                    } catch (InterruptedException e) {
                        Log.error("TipManager.run()", e);
                    }
                }
            }
        }
    }

    /**
     * 显示，如果已经显示了，那么不做任何事情
     */
    public final void show() {
        // A tip already showing keeps its first deadline; calling show again does not extend it.
        if (MapView.isTipVisible(owner)) {
            return;
        }

        this.deadline = System.currentTimeMillis() + 5000;
        MapView.setTipVisible(this.owner, true);

        idle = false;
        synchronized (this) {
            try {
                this.notify();
            } catch (Exception ex) {
                Log.error("TipManager.notifyDisplayTip()", ex);
            }
        }
    }
}
