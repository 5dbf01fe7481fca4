/*
 * Measures wall-clock time elapsed since start against a fixed limit in milliseconds.
 */
package unnamed;

/**
 * 功能：超时计时器
 */
public final class TimeoutTimer {

    /** 
     * 超时的毫秒数
     */
    private long timeoutMillis = -1;

    /** 
     * 计时器启动时的毫秒数
     */
    private long startTime;

    /**
     * 构造超时计数器并为它设置超时的毫秒数
     * @param millis 计数器超时的毫秒数
     */
    public TimeoutTimer(long millis) {
        this.timeoutMillis = millis;
    }

    /**
     * 启动计时器，即记录当前的系统毫秒数
     */
    public final void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * 判断计时器是否已经超时
     * @return Boolean 如果超时则返回真，否则返回假
     */
    public final boolean isExpired() {
        // A limit of zero or less counts as already expired.
        if (timeoutMillis <= 0) {
            return true;
        }

        // The comparison is strict: with a 5000 ms limit started at 1000, the timer reports
        // expired from 6001 on. start must be called first so that startTime is set.
        if (System.currentTimeMillis() > startTime + timeoutMillis) {
            return true;
        }

        return false;
    }
}
