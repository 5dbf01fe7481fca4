package unnamed;

/**
 * 功能：搜索任务
 */
public final class SearchTask extends MapDownloader {
	/** onStart被调用的次数*/
	public int eventCount = 0;

	/** 任务正在进行的标识*/
	private boolean busy;

	/** 当前任务*/
	private Priority result;

	/** 任务监听器*/
	private TaskListener listener2;

    /** 通知监听器类型为3的消息 */
    public final void onStart() {
        this.eventCount++;

        busy = true;

        Message msg = new Message(3, 0, null);
        listener2.onEvent(msg);

        busy = false;
    }

    /** 设置当前任务并标记为正在进行 */
    public final synchronized void setTask(Priority task) {
        this.result = task;
        busy = true;
    }

    public final void run() {
    }

    /**
     * 添加任务监听器
     * @param listener 要添加的监听器
     */
    public final void addListener(TaskListener listener) {
        this.listener2 = listener;
    }

    /** 通知监听器类型为1的消息，并清除正在进行的标识*/
    public final void clearListener() {
        Message msg = new Message(1, 0, null);
        listener2.onEvent(msg);

        busy = false;
    }

    /** 通知监听器类型为2的消息，并清除正在进行的标识*/
    public final void processTask() {
        Message msg = new Message(2, 0, null);
        listener2.onEvent(msg);

        busy = false;
    }

    /**
     * 判断任务是否正在进行
     * @return boolean 任务是否正在进行
     */
    public final boolean isBusy() {
        return busy;
    }

    /**
     * 获取当前任务的描述
     * @return String 当前任务的描述。任务不存在时返回null。
     */
    public final String waitForTask() {
        if (null == result) {
            return null;
        }

        return result.describe();
    }
}
