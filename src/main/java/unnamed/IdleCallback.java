/*
 * Callbacks from an idle timer, one on timeout and one on repeat.
 */
package unnamed;

/**
 * IdleTimer的回调。
 */
public interface IdleCallback {

    public abstract void onTimeout();

    public abstract void onRepeat();
}
