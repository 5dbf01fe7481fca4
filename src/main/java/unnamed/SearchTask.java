/*
 * Downloads nothing: run is empty, and callers drive it with finishTask, failTask and cancel,
 * which send message types 1, 2 and 3 to the one listener kept by addListener.
 */
package unnamed;

/**
 * 功能：测试用的下载器，不联网，由测试发出下载结束、出错、取消的消息
 */
public final class SearchTask extends MapDownloader {
	/** cancel被调用的次数*/
	public int cancelCount = 0;

	/** 任务正在进行的标识*/
	private boolean busy;

	/** 当前任务*/
	private Priority task;

	/** 任务监听器*/
	private TaskListener listener;

    /** 通知监听器类型为3的消息 */
    public final void cancel() {
        this.cancelCount++;

        // busy stays true while the listener handles the cancel message and is false once it
        // returns.
        busy = true;

        listener.onEvent(new Message(3, 0, null));

        busy = false;
    }

    /** 设置当前任务并标记为正在进行 */
    public final synchronized void setTask(Priority task) {
        this.task = task;
        busy = true;
    }

    public final void run() {
    }

    /**
     * 添加任务监听器
     * @param listener 要添加的监听器
     */
    public final void addListener(TaskListener listener) {
        // Replaces any earlier listener; the notify methods need one set first.
        this.listener = listener;
    }

    /** 通知监听器类型为1的消息，并清除正在进行的标识*/
    public final void finishTask() {
        listener.onEvent(new Message(1, 0, null));

        busy = false;
    }

    /** 通知监听器类型为2的消息，并清除正在进行的标识*/
    public final void failTask() {
        listener.onEvent(new Message(2, 0, null));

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
    public final String currentTask() {
        if (null == task) {
            return null;
        }

        return task.describe();
    }
}
