/*
 * Exercises TileLoader's idle-delayed downloading with a SearchTask installed as its downloader,
 * whose currentTask, finishTask, failTask and cancelCount the checks read and drive. The usual
 * pattern is update, requestTile, a sleep, then requestTile again. After that, the downloader's
 * current task is expected to equal the TileKey description of the requested TileLoadException.
 * test(int) sets up the loader before each case and calls TileLoader.destroy afterwards in a
 * finally block, so it runs even when a check throws.
 */
package com.mirora.map.mapdownload;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.Log;
import unnamed.SearchTask;
import unnamed.TileKey;
import unnamed.TileLoadException;
import unnamed.TileLoader;

public class DownloadManagerTest extends TestCase {
    
    private TileLoader manager;
    private SearchTask listener;
    
    public DownloadManagerTest() {
        super(4, "Download Manager Test");
    }

    public final void test(int testNumber) throws Throwable {
        manager = TileLoader.getInstance();
        listener = new SearchTask();
        manager.setDownloader(listener);
        // The cases' sleeps are measured against this value: waits expected to give no task total
        // 60 ms or less, and waits expected to give a task are 100 ms or more.
        manager.timeout = 90;
        try {
        switch(testNumber) {
        case 0:
            testCancelDownload();
            break;
        case 1:
            testDownload();
            break;
        case 2:
            testCancel();
            break;
        case 3:
            testIdleWait();
            break;
        }
        } finally {
            TileLoader.destroy();
        }
    }
    
    /**
     * 测试空闲等待：刚移动后不应立即下载，空闲后再请求时才下载。
     * 
     * @throws AppException 
     * @throws InterruptedException 
     */
    private void testIdleWait() throws AppException, InterruptedException {
        Log.debug(">>>>enter testIdleWait");
        TileLoadException task1 = new TileLoadException(88, 88, 88);
        manager.update();
        manager.requestTile(task1);
        // Right after update, and again 30 and 60 ms later, the request is expected to leave no
        // current task in the downloader.
        Assertion.a("should have no download becuase just moved", (Object)listener.currentTask());
        Thread.sleep(30);
        Assertion.a("should have no download becuase just moved", (Object)listener.currentTask());
        Thread.sleep(30);
        Assertion.a("should have no download becuase just moved", (Object)listener.currentTask());
        Thread.sleep(100);
        // 160 ms after the update, with no update in between, a new request is expected to start
        // task1.
        manager.requestTile(task1);
        Assertion.a(new TileKey(task1).describe(), listener.currentTask());
    }
    
    /**
     * 测试空闲后的下载
     * 
     * @throws AppException 
     * @throws InterruptedException 
     */
    private void testDownload() throws AppException, InterruptedException {
        Log.info(">>>>enter testDownload");
        manager.update();
        TileLoadException task1 = new TileLoadException(990, 658028, 88);
        manager.requestTile(task1);
        Thread.sleep(100);
        manager.requestTile(task1);
        Assertion.a("should download file after idle", new TileKey(task1)
                .describe(), listener.currentTask());
        listener.finishTask();
        
        // After finishTask, a new request for the same tile 100 ms later is expected to start it
        // again.
        Thread.sleep(100);
        manager.requestTile(task1);
        Assertion.a("should download file after idle", new TileKey(task1)
                .describe(), listener.currentTask());
        listener.failTask();
        // After failTask the cycle restarts from update: an immediate request, then one after 100
        // ms that is expected to download task1 again.
        manager.update();
        manager.requestTile(task1);
        Thread.sleep(100);
        manager.requestTile(task1);
        Assertion.a("should download file after idle", new TileKey(task1)
                .describe(), listener.currentTask());
        listener.finishTask();
        
        Thread.sleep(100);
        // 添加模拟task2
        TileLoadException task2 = new TileLoadException(188, 88, 88);
        // task2 gets a single request with no update since the last 100 ms sleep, and it is
        // expected to start on that first request.
        manager.requestTile(task2);
        Assertion.a("should download file after idle", new TileKey(task2)
                .describe(), listener.currentTask());
        listener.finishTask();
    }
    
    /**
     * 说明：  重点是在触发下载任务后，能否取消下载任务，或者延后处理下载任务
     * 
     * @throws InterruptedException 
     * @throws AppException 
     */
    private void testCancel() throws AppException, InterruptedException {
        Log.debug(">>>>enter testCancel");
        TileLoadException task1 = new TileLoadException(888, 88, 88);
        // Three update and request pairs run back to back with no check between them; only the
        // request after the 100 ms sleep is expected to start task1.
        manager.update();
        manager.requestTile(task1);
        manager.update();
        manager.requestTile(task1);
        manager.update();
        manager.requestTile(task1);
        Thread.sleep(100);
        manager.requestTile(task1);
        Assertion.a("should download index file after idle", 
                new TileKey(task1).describe(), listener.currentTask());
        listener.finishTask();
        
        Thread.sleep(100);
        manager.requestTile(task1);
        Assertion.a("should download index file after idle", 
                new TileKey(task1).describe(), listener.currentTask());
        listener.finishTask();
    }

    /**
     * 测试能否取消正在下载的任务
     * 
     * @throws AppException 
     * @throws InterruptedException 
     */
    private void testCancelDownload() throws AppException, InterruptedException {
        Log.debug(">>>>enter testCancelDownload");
        TileLoadException task = new TileLoadException(88, 98087, 88);
        manager.update();
        manager.requestTile(task);
        Thread.sleep(100);
        manager.requestTile(task);
        Assertion.a("should download file after idle",
                new TileKey(task).describe(), listener.currentTask());
        
        // While task is the current download, the first update is expected to leave cancelCount at
        // 0 and the second to raise it to 1.
        manager.update();
        
        // 此时下载任务执行
        Assertion.a("should not cancel downloading job yet",
                0, listener.cancelCount);
        // 该任务应该被取消
        manager.update();
        Assertion.a("should cancel downloading job", 1, listener.cancelCount);
    }
}
