/*
 * Records a history entry when built, then in run waits 8 seconds; if the screen is still not
 * shown, it marks the task repeating and runs it through MainMIDlet every 2 seconds until the
 * screen appears.
 */
package unnamed;

import com.mirora.map.MainMIDlet;

/**
 * 功能：延迟处理线程
 */
public final class DelayedTaskThread extends Thread {
	/** 要执行的任务*/
	private BackgroundTask task;

	public DelayedTaskThread(BackgroundTask task) {
		this.task = task;
		HistoryStore.save(true, new HistoryRecord());
	}

	public DelayedTaskThread(BackgroundTask task, MapItem mapItem) {
		this.task = task;
		HistoryStore.save(false, new HistoryRecord(mapItem));
	}

	/**
	 * 等待8秒，若界面仍未显示，则每隔2秒执行一次任务，直到界面显示为止
	 */
	public final void run() {
		MainMIDlet.sleep(8000L);

		if (MainMIDlet.isScreenShown()) {
			return;
		}

		task.setRepeat(true);

		while (!MainMIDlet.isScreenShown()) {
			MainMIDlet.execute(task);
			MainMIDlet.sleep(2000L);
		}
	}
}
