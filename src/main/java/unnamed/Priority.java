package unnamed;

/**
 * 带优先级的下载任务。
 */
public abstract class Priority {
    /** 续传的起始字节 */
    public int resumeOffset;
    private int priority;

    /**
     * @return 任务描述（下载地址）
     */
    public abstract String describe();

    public final void raisePriority() {
        priority++;
    }

    /**
     * @return 大于0：本任务优先；小于0：other优先
     */
    public final int compareByPriority(Priority other) {
        // Positive when this task was raised more times than other; equal counts give 0.
        return priority - other.priority;
    }
}
