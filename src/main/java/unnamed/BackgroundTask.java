/*
 * Lets a background task be switched between single and repeated runs.
 */
package unnamed;

/**
 * 可在后台重复执行的任务（拨号后把程序带回前台）。
 */
public interface BackgroundTask {

    public abstract void setRepeat(boolean repeat);
}
