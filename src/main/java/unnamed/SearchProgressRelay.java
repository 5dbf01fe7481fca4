/*
 * Forwards network task events to a result listener as result code 39. Event type 201 passes
 * FALSE, type 202 passes TRUE, and any other type is ignored.
 */
package unnamed;

/**
 * 功能：搜索事件监听器
 */
public final class SearchProgressRelay implements TaskListener {
    /** 网络访问监听器 */
    private ResultListener listener;

    /**
     * 构造一个新的网络搜索事件监听类的实例。
     * @param listener 网络访问监听器
     */
    public SearchProgressRelay(ResultListener listener) {
        // Rejecting null here lets onEvent call the listener without checking it.
        if (listener == null) {
        	throw new NullPointerException("SearchProgressListener构造函数参数不能为空！");
        }

        this.listener = listener;
    }

    /** 当网络事件触发时调用 */
    public final void onEvent(Message msg) {
        switch (msg.type) {
            case 201:
                listener.onResult(39, Boolean.FALSE);
                break;

            case 202:
                listener.onResult(39, Boolean.TRUE);
                break;
        }
    }
}
