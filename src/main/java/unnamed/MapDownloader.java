/*
 * Runs one background thread that takes download tasks one at a time, fetches each task's URL over
 * HTTP and reports progress and the downloaded bytes as Message events. setTask hands over a task
 * and wakes the thread; run waits, takes the task, wraps it as a per-task listener and downloads,
 * sending each event to that listener and to the listeners added through addListener. A response
 * whose content type mentions wap and whose body starts with an XML header is requested again
 * once, with a Range header. A failure is logged and reported as a type 2 message.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class MapDownloader implements java.lang.Runnable {
    /**
     * 即 ASCII 文本 "<?xml version="
     */
    private static final byte[] XML_HEADER = {
        60, 63, 120, 109, 108, 32, 118, 101, 114, 115, 105, 111, 110, 61
    };
    /**
     * 缓冲区大小
     */
    private static int BUFFER_SIZE = 1024;
    /**
     * Only the first XML_HEADER.length bytes are used, to sniff the start of a WAP response.
     */
    private byte[] buffer = new byte[BUFFER_SIZE];
    private Priority pendingTask;
    private EventDispatcher listeners = new EventDispatcher();
    private volatile boolean running = true;
    private volatile boolean ready;
    private TaskListener listener;
    /**
     * True from when the thread claims a task until it next waits; read through isBusy.
     */
    public boolean downloading;

    public MapDownloader() {
        // The worker thread starts in the constructor, so tasks can be set as soon as the object
        // exists.
        new Thread(this).start();
    }

    /**
     * 设置一个任务
     * @param task Priority
     */
    public synchronized void setTask(Priority task) {
        // Only one task is held: a second setTask before the thread takes the first replaces it.
        this.pendingTask = task;
        ready = true;
        notifyAll();
    }

    /**
     * 增加事件监听器
     * @param listener 监听器
     */
    public void addListener(TaskListener listener) {
        listeners.addListener(listener);
    }

    /**
     * 是否正在忙碌
     * @return boolean
     */
    public synchronized boolean isBusy() {
        return this.downloading;
    }

    /**
     * 循环等待任务并下载，出错时通知监听器
     */
    public void run() {
        while (running) {
            try {
                waitForTask();
                processTask();
            } catch (Throwable ex) {
                // 下载出错
                Runtime.getRuntime().gc();

                // Errors reach only the addListener listeners as type 2; a failure while notifying
                // is logged and swallowed so the loop keeps going.
                ex.printStackTrace();
                try {
                    listeners.dispatch(new Message(2, 0, null));
                } catch (Throwable ex2) {
                    ex2.printStackTrace();
                    Log.error("MapDownloader.run().notify()", ex2);
                }

                Log.debug("download.run", ex);
            } finally {
                // 释放监听器
                clearListener();
            }
        }
        running = false;
        synchronized (this) {
            notifyAll();
        }
        return;
    }

    public void cancel() {
    }

    private void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    private void processTask() throws IOException {
        // 读取 Task
        Priority task;
        // Takes and clears the task under the monitor, so a setTask arriving during the download
        // is kept for the next round.
        synchronized (this) {
            task = pendingTask;
            pendingTask = null;
        }

        // The wrapped task is told of each event before the shared listeners and is dropped in
        // run's finally block.
        listener = ComponentWrapper.wrap(task);
        this.notifyEvent(new Message(5, 0, null));

        this.downloadByHttp(task);
    }

    private void notifyEvent(Message message) {
        if (listener != null) {
            listener.onEvent(message);
        }
        listeners.dispatch(message);
    }

    /**
     * 通过 HTTP 下载任务的数据
     */
    private void downloadByHttp(Priority task) throws
        IOException {
        HttpConnection hpc = null;
        InputStream in = null;
        int use;
        // Records the last step reached and goes into the log message on failure, e.g. i=3 means
        // getResponseCode threw.
        int i = 0;
        int j = 0;
        int responseCode = 0;
        // Body bytes already read into buffer while sniffing, written out before the rest of the
        // stream.
        int kept = 0;

        String urlStr = task.describe();
        int currentLength = task.resumeOffset;

        try {
            i = 1;
            hpc = (HttpConnection) Connector.open(urlStr, Connector.READ_WRITE);
            i = 2;
            hpc.setRequestProperty("User-Agent", AppConfig.getAppName());
            hpc.setRequestProperty("X-Online-Host", AppConfig.getDownloadHost());

            i = 3;
            responseCode = hpc.getResponseCode();
            i = 4;
            // 404 and 416 end the task with a type 1 message, arg 10 or 11, instead of an error;
            // any code other than 200 and 206 is an IOException.
            if (responseCode == HttpConnection.HTTP_NOT_FOUND) {
                this.notifyEvent(new Message(1, 10, null));
                return;
            }
            i = 5;
            if (responseCode == HttpConnection.HTTP_UNSUPPORTED_RANGE) { //请求长度范围 不被满足
                this.notifyEvent(new Message(1, 11, null));
                return;
            }
            i = 51;
            if (responseCode != HttpConnection.HTTP_OK && responseCode != HttpConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP response code: " + responseCode);
            }
            i = 6;

            int length = (int) hpc.getLength();
            i = 7;
            in = hpc.openInputStream();
            i = 8;
            // Checked after the stream is opened, so the finally block closes it.
            if (length <= 0) {
                throw new IOException("response len invalid!!!");
            }

            i = 9;
            String contentType = hpc.getType();
            i = 10;
            if (isWapType(contentType)) {
                i = 11;

                // A single read may return fewer bytes than asked; only a full-length read is
                // tested for the XML header, and a shorter one is kept as body data.
                j = in.read(buffer, 0, XML_HEADER.length);
                if (j == -1) {
                    // 无数据
                    this.notifyEvent(new Message(2, 0, null));
                    return;
                }

                i = 12;

                // Both stream and connection are closed and the same URL is opened again with a
                // Range from the resume offset; the second response is not sniffed again.
                if (j == XML_HEADER.length && isXmlHeader(buffer)) {
                    // 不是数据，而是 XML 文件，需要重新请求
                    in.close();

                    i = 120;
                    hpc.close();

                    i = 13;
                    hpc = (HttpConnection) Connector.open(urlStr, Connector.READ);

                    i = 14;
                    hpc.setRequestProperty("RANGE", "bytes=" + currentLength + "-");
                    hpc.setRequestProperty("User-Agent", AppConfig.getAppName());
                    hpc.setRequestProperty("X-Online-Host", AppConfig.getDownloadHost());

                    i = 16;
                    responseCode = hpc.getResponseCode();
                    i = 161;
                    if (responseCode == HttpConnection.HTTP_NOT_FOUND) {
                        this.notifyEvent(new Message(1, 10, null));
                        return;
                    }
                    i = 162;
                    if (responseCode == HttpConnection.HTTP_UNSUPPORTED_RANGE) { //请求长度范围 不被满足
                        this.notifyEvent(new Message(1, 11, null));
                        return;
                    }

                    i = 1611;
                    if (responseCode != HttpConnection.HTTP_OK && responseCode != HttpConnection.HTTP_PARTIAL) {
                        throw new IOException("HTTP response code: " + responseCode);
                    }

                    i = 162;
                    length = (int) hpc.getLength();

                    i = 163;
                    in = hpc.openInputStream();
                } else {
                    kept = j;
                }
            }

            i = 22;
            // Reads the whole body into memory one byte at a time, after the kept sniffed bytes.
            ByteArrayOutputStream dos = new ByteArrayOutputStream();
            dos.write(buffer, 0, kept);
            while ((use = in.read()) != -1) {
                dos.write(use);
            }
            byte[] data = dos.toByteArray();

            this.notifyEvent(new Message(6, 0, new ByteRange(data, 0, data.length)));

            dos.close();
            // 已下载完毕
            i = 23;
            // Closed and nulled here so the finally block skips them.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException io) {
                }
                in = null;
            }
            if (hpc != null) {
                try {
                    hpc.close();
                } catch (IOException io) {
                }
                hpc = null;
            }

            i = 24;

            Message mess = null;
            // The first length was already checked, so only a non-positive length from the second
            // request gives type 1 with arg 0; otherwise type 3.
            if (0 >= length) {
                mess = new Message(1, 0, null);
            } else {
                mess = new Message(3, 0, null);
            }

            this.notifyEvent(mess);
        } catch (ClassCastException e) {
            // Connector.open returned something that is not an HttpConnection.
            throw new IllegalArgumentException("Not an HTTP URL");
        } catch (IOException e) {
            Log.debug("downloadByHTTP(),i=" + i, e);

            throw e;
        } catch (RuntimeException ex) {
            Log.debug("downloadByHTTP(),i=" + i, ex);
            throw ex;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException io) {
                }
            }
            if (hpc != null) {
                try {
                    hpc.close();
                } catch (IOException io) {
                }
            }
        }
    }

    private static boolean isXmlHeader(byte[] arr) {
        for (int i = 0; i < XML_HEADER.length; i++) {
            if (arr[i] != XML_HEADER[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean isWapType(String contentType) {
        if (contentType == null) {
            return false;
        }
        // Case-insensitive substring test, so "text/vnd.wap.wml" matches.
        contentType = contentType.toLowerCase();
        if (contentType.indexOf("wap") != -1) {
            return true;
        }

        return false;
    }

    /**
     * 等待新的任务到来
     */
    private synchronized void waitForTask() throws InterruptedException {
        // The loop guards against spurious wakeups; downloading is cleared whenever the thread
        // waits and set once a task is claimed.
        while (!ready) {
            downloading = false;
            this.wait();
        }
        ready = false;
        downloading = true;
    }
}
