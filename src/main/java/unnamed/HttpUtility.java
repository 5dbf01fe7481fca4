/*
 * Runs one background thread that posts form-encoded requests to the configured service URL and
 * hands each finished exchange to a BaseController. submitRequest and requestProbe set shared
 * volatile flags and wake the thread. The thread then either opens a bare connection to test
 * network access, or posts requestBody and leaves the reply in responseBody and any failure in
 * lastError. After a search it calls finishSearch and resets its state while holding this object's
 * lock. requestStop lets a caller abandon a search part way through.
 */
package unnamed;

import com.mirora.map.MainMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpUtility implements Runnable {

    /**
     * Used both to URL-encode the request body and to decode the reply in isXmlResponse.
     */
    private static String charset = "UTF-8";
    private static int bufferSize = 1024;


    private String requestBody;
    private Thread worker;

    private volatile BaseController searcher;
    private volatile boolean terminated;
    /**
     * True while the worker has nothing to do; resetState sets it back to true after each search.
     */
    public volatile boolean idle = true;
    public volatile boolean stopRequested;
    public volatile boolean probeRequested;
    /**
     * Set when a search arrives while a probe is pending, so idle stays false after that probe and
     * the search runs on the next pass.
     */
    private volatile boolean searchQueued;

    /**
     * Failure of the last request, or null; a message starting with "No connection profile
     * selected" is stored as a SecurityException instead.
     */
    public volatile Exception lastError;
    public volatile byte[] responseBody;

    /**
     * The worker starts at once and waits until prepareSearch, requestProbe or shutdown wakes it.
     */
    public HttpUtility() {
        worker = new Thread(this);
        worker.start();
    }

    public final void submitRequest(Hashtable params, BaseController searcher, boolean positionMode) {
        if (searcher == null) {
            throw new IllegalArgumentException("searcher must be non-null.");
        }
        // The position mode goes into AppConfig before the query is built, rather than being
        // passed along with the request.
        AppConfig.setPositionMode(positionMode);
        String body = buildQuery(params);
        prepareSearch(body, searcher);
    }

    public final void run() {
        // stage records the last step reached and is used only in log messages.
        int stage = 0;
        try {
            while (true) {
                stage = 0;
                // sleep until a search or a network probe is requested
                while (idle && !terminated) {
                    // The flags are checked again under the lock, so a notifyAll from the locked
                    // setters cannot land between the check and wait unseen. An interrupt is
                    // swallowed and the loop simply checks again.
                    synchronized (this) {
                        try {
                            if (idle && !terminated) wait();
                        } catch (java.lang.InterruptedException interruptedexception) {
                        }
                    }
                }

                stage = 1;
                if (terminated) {
                    return;
                }

                stage = 2;
                // A pass with probeRequested set only probes. Afterwards idle stays false only if
                // prepareSearch set searchQueued while the probe was pending; in that case the
                // search runs on the next pass.
                if (probeRequested) {
                    stage = 3;
                    probeNetwork();
                    stage = 4;
                    synchronized (this) {
                        probeRequested = false;
                        stage = 5;
                        if (!searchQueued) {
                            stage = 6;
                            idle = true;
                        }
                        searchQueued = false;
                    }
                    stage = 7;
                } else {
                    stage = 8;
                    try {
                        postRequest();
                    } catch (RuntimeException e) {
                        Log.debug(new StringBuffer("HttpUtility:run(),counter=").append(stage).toString(), e);
                    }

                    stage = 9;
                    // A stop abandons the search without calling finishSearch. resetState clears
                    // lastError, searcher and the stop flag, and sets idle.
                    if (stopRequested) {
                        stage = 10;
                        resetState();
                        stage = 11;
                        continue;
                    }

                    stage = 12;
                    // A reply whose decoded text contains an XML declaration or DOCTYPE is not
                    // taken as the result. Instead the request is posted once more, and that
                    // second reply replaces responseBody.
                    if (isXmlResponse(responseBody)) {
                        stage = 13;
                        try {
                            postRequest();
                        } catch (RuntimeException e) {
                            Log.debug(new StringBuffer("HttpUtility:run(),counter=").append(stage).toString(), e);
                        }

                        stage = 14;
                    }

                    try {
                        stage = 15;
                        synchronized (this) {
                            stage = 16;
                            // The stop flag is checked again under the lock, because requestStop
                            // can be called at any point up to here.
                            if (stopRequested) {
                                stage = 17;
                                resetState();
                                stage = 18;
                                continue;
                            }

                            stage = 19;
                            try {
                                // finishSearch reads responseBody and lastError from this pass,
                                // and the finally block resets state even if finishSearch throws.
                                searcher.finishSearch();
                                stage = 20;
                            } finally {
                                stage = 21;
                                resetState(); // 在锁内复位：结果界面上发起的下一次搜索在 SearchManager.startSearch 等到这之后
                            }
                        }
                    } catch (RuntimeException e) {
                        Log.debug(new StringBuffer("HttpUtility:run:searcher.finishSearch(),counter=").append(stage).toString(), e);
                    }

                    stage = 22;
                }
            }
        } catch (java.lang.Throwable throwable) {
            // Any throwable that escapes the loop is logged and ends the worker thread for good.
            Log.debug(new StringBuffer("HttpUtility:run(),counter=").append(stage).toString(), throwable);
        }
    }

    /**
     * Opens a connection to the service URL and reads only the status code, discarding the reply.
     * A "No connection profile selected" failure or a SecurityException calls
     * MainMIDlet.cancelNetwork; other failures are only logged, and the connection is closed in
     * every case.
     */
    private static void probeNetwork() {
        HttpConnection hc = null;
        try {
            String url = AppConfig.getServiceUrl();
            hc = (HttpConnection) Connector.open(url);
            hc.setRequestProperty("User-Agent", AppConfig.getAppName());
            hc.getResponseCode();
        } catch (IOException e) {
            Log.debug("预联网0", e);
            if (e.getMessage() != null && e.getMessage().startsWith("No connection profile selected")) {
                MainMIDlet.cancelNetwork();
                Log.debug("预联网拒绝!");
            }
        } catch (SecurityException e) {
            Log.debug("预联网拒绝!");
            MainMIDlet.cancelNetwork();
        } catch (Exception e) {
            Log.debug("预联网1!", e);
        } finally {
            if (hc != null) {
                try {
                    hc.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Only sets the flag, without locking or waking the worker. postRequest checks it after the
     * status code and between download chunks, and run checks it before calling finishSearch.
     */
    public final void requestStop() {
        stopRequested = true;
    }

    public final synchronized void requestProbe() {
        // Ignored while a probe is already pending, so repeated calls queue a single probe.
        if (probeRequested) return;
        probeRequested = true;
        idle = false;
        notifyAll();
    }

    public final synchronized void shutdown() {
        terminated = true;
        notifyAll();
        worker = null;
    }

    private void prepareSearch(String body, BaseController searcher) {
        if (searcher == null) {
            throw new IllegalArgumentException("searcher must be non-null.");
        }
        // requestBody and searcher are written before the lock is taken; the worker reads them
        // only after it sees idle as false.
        requestBody = body;
        this.searcher = searcher;
        synchronized (this) {
            idle = false;
            // With a probe pending, searchQueued keeps the worker busy after that probe, so this
            // search is not dropped.
            if (probeRequested) {
                searchQueued = true;
            }
            notifyAll();
        }
    }

    private void postRequest() {
        HttpConnection connection = null;
        OutputStream outputStream = null;
        InputStream downloadStream = null;
        ByteArrayOutputStream responseStream = null;
        byte[] buffer;
        int errorPlace = 0;
        try {
            connection = (HttpConnection) Connector.open(AppConfig.getServiceUrl());
            connection.setRequestProperty("User-Agent", AppConfig.getAppName());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("X-Online-Host", AppConfig.getServiceHost());
            outputStream = connection.openOutputStream();
            // The already URL-encoded body is turned into bytes with the platform default charset.
            outputStream.write(requestBody.getBytes());
            int status = connection.getResponseCode();
            // Any status other than 200 becomes an IOException carrying the code, so it follows
            // the same failure path as a network error.
            if (status != HttpConnection.HTTP_OK) {
                throw new IOException(new StringBuffer("realHttpService(),code: ").append(status).append(",errorPlace=").append(errorPlace).toString());
            }

            errorPlace = 1;
            // HistoryStore is cleared as soon as a 200 arrives and before the body is read, so it
            // is cleared even if the download then fails or is stopped.
            HistoryStore.clearAll();
            if (stopRequested) {
                // The catch block uses the "stop now" message to tell a requested stop from a real
                // failure.
                throw new RuntimeException("stop now");
            }
            errorPlace = 2;
            downloadStream = connection.openInputStream();
            errorPlace = 3;
            responseStream = new ByteArrayOutputStream(5120);
            errorPlace = 4;
            buffer = new byte[bufferSize];
            errorPlace = 5;
            while (true) {
                int bytesRead = downloadStream.read(buffer, 0, bufferSize);
                if (bytesRead == -1) {
                    break;
                }
                if (stopRequested) {
                    throw new RuntimeException("stop now");
                }
                responseStream.write(buffer, 0, bytesRead);
            }
            errorPlace = 6;
            responseBody = responseStream.toByteArray();
        } catch (Exception exception) {
            // On a stop, only lastError is set and responseBody keeps its earlier contents; run
            // then sees stopRequested and drops the search. Any other failure sets responseBody to
            // an empty array and clears probeRequested.
            lastError = exception;

            int x = 0;
            try {
                String message = exception.getMessage();
                x = 1;
                if (message == null || !message.equals("stop now")) {
                    x = 2;
                    if (message != null && message.startsWith("No connection profile selected")) {
                        x = 3;
                        lastError = new SecurityException();
                    } else {
                        lastError = exception;
                    }
                    x = 4;
                    responseBody = new byte[0];
                    x = 5;
                    probeRequested = false;
                    x = 6;
                    Log.debug(new StringBuffer("联网拒绝!errorPlace=").append(errorPlace).toString(), lastError);
                }
            } catch (java.lang.Exception e) {
                Log.debug(new StringBuffer("联网拒绝的检测，x=").append(x).toString(), e);
            }
            logError(exception);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (downloadStream != null) {
                try {

                    downloadStream.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                try {

                    connection.close();
                } catch (IOException e) {
                }
            }
            if (responseStream != null) {
                try {

                    responseStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns false for an empty reply or one that fails to decode in charset. Otherwise it
     * returns true only if the text contains "<?xml" or "<!DOC".
     */
    private boolean isXmlResponse(byte[] buffer) {
        byte[] bytes = buffer;
        boolean isXml = true;
        if (bytes.length == 0) {
            isXml = false;
        } else {
            String string;
            try {
                string = DataReader.decodeString(responseBody, charset, 0, bytes.length);
            } catch (UTFDataFormatException utfdataformatexception) {
                isXml = false;
                return isXml;
            } catch (java.lang.Exception exception) {
                isXml = false;
                return isXml;
            }
            if (string.indexOf("<?xml") < 0 && string.indexOf("<!DOC") < 0) {
                isXml = false;
            }
        }
        return isXml;
    }

    /**
     * Joins each key=value pair with '&' in the Hashtable's enumeration order and ends with
     * "dummy=", so the string never ends in a separator. Every value must be a String. The whole
     * joined string is then passed to UrlEncoder.encode.
     */
    private static String buildQuery(Hashtable params) {
        StringBuffer entryBuffer = new StringBuffer();
        String result;
        Enumeration keys = params.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            entryBuffer.append(key);
            entryBuffer.append("=");
            entryBuffer.append((String) params.get(key));
            entryBuffer.append("&");
        }
        entryBuffer.append("dummy=");
        String rawString = entryBuffer.toString();
        String cleaned = rawString.substring(0, rawString.length());
        String encoded = "";
        try {
            encoded = UrlEncoder.encode(cleaned, charset);
        } catch (UnsupportedEncodingException unsupportedencodingexception) {
            Log.debug("getRequest0(", unsupportedencodingexception);
        }
        // pad the request body to at least 480 bytes
        byte[] queryBytes = encoded.getBytes();
        // For example, a 100-byte encoded query gets 380 'x' characters appended and reaches
        // exactly 480. A query of 480 bytes or more is left unchanged. If encoding fails, encoded
        // stays empty and the body becomes 480 'x' characters.
        int needed = 480 - queryBytes.length;
        if (needed > 0) {
            StringBuffer fillBuffer = new StringBuffer();
            fillBuffer.append(encoded);
            String paddingChar = "x";
            int index = 0;
            while (index < needed) {
                fillBuffer.append(paddingChar);
                index++;
            }
            result = fillBuffer.toString();
        } else {
            result = encoded;
        }
        return result;
    }

    /**
     * Puts the object back to idle between searches; probeRequested and responseBody are left as
     * they are.
     */
    private void resetState() {
        lastError = null;
        searcher = null;
        idle = true;
        stopRequested = false;
    }

    private static void logError(Exception exception) {
        exception.toString();
    }
}
