/*
 * Checks the server for a newer version, using one shared instance that serves both as the search
 * controller and as the listener for its progress dialog. checkUpdate either opens stored update
 * info in a DownloadTask, or starts a server request through SearchManager behind a progress
 * dialog, or reports code 62 at once. notifyResult checks the finished request, moves queued items
 * from DisplayItems into app settings and reports the outcome to the navigator. onEvent and
 * commandAction handle cancel and network events. manualCheck picks between plain result codes and
 * user-facing messages.
 */
package unnamed;

import com.mirora.map.MainMIDlet;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class VersionChecker extends BaseController implements TaskListener, CommandListener {

    /**
     * The only instance; every static entry point works on it, so overlapping checks share
     * navigator and manualCheck.
     */
    private static final VersionChecker instance = new VersionChecker();
    private ResultListener navigator = null;
    /**
     * Passed to the progress dialog along with its texts; nothing in this class changes it.
     */
    private int timeoutSeconds = 60;
    private ProgressBarCanvas progressDialog;
    private boolean manualCheck = false;

    private VersionChecker() {
    }

    public static void checkUpdate(ResultListener navigator, boolean isManualCheck) {
        instance.navigator = navigator;
        instance.manualCheck = isManualCheck;
        if (navigator == null) {
            throw new NullPointerException();
        }
        // A manual check reuses stored update info when there is some. An automatic check asks the
        // server only when AppConfig2 reports a check is due; otherwise it falls back to stored
        // info, and failing that reports 62.
        if (isManualCheck) {
            if (AppConfig2.hasUpdateInfo()) {
                openUpdateUrl();
            } else {
                instance.showProgressDialog();
                requestUpdateInfo();
            }
        } else if (AppConfig2.isAutoUpdateCheckDue()) {
            instance.showProgressDialog();
            requestUpdateInfo();
        } else if (AppConfig2.hasUpdateInfo()) {
            openUpdateUrl();
        } else {
            navigator.onResult(62, null);
        }
    }

    private static void openUpdateUrl() {
        String url = AppConfig2.getUpdateInfo().value;
        MainMIDlet.setScreen(new DownloadTask(url, instance));
    }

    private static void requestUpdateInfo() {
        instance.connection = SearchManager.startSearch();
        Hashtable params = new Hashtable(5);
        AppConfig2.fillParams(params, true);
        params.put("c", "1");
        params.put("k", "升级");
        ClientKeys.create();
        params.put("at", ClientKeys.getTag());
        params.put("i", "0");
        params.put("s", "9");
        params.put("w", "1");
        params.put("v", "7");
        params.put("ft", "1");
        // instance is passed as the searcher whose finishSearch the worker calls; position mode is
        // off for this request.
        instance.connection.submitRequest(params, instance, false);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressBarCanvas("提示", "正在检测服务器是否有新版本，请稍候!", timeoutSeconds, "取消", this);
        progressDialog.start2();
    }

    public final void notifyResult() {
        // A failed or still-running request skips the queue; a manual check then shows a retry
        // message instead of a result.
        if (verifyConnection()) {
            processPendingQueue();
            if (AppConfig2.hasUpdateInfo()) {
                openUpdateUrl();
            } else if (!manualCheck) {
                navigator.onResult(62, null);
            } else {
                navigator.onResult(72, "当前版本已经是最新版本！");
            }
        } else if (!manualCheck) {
            navigator.onResult(62, null);
        } else {
            navigator.onResult(72, "请求服务器失败，请稍候再试！");
        }
    }

    private boolean verifyConnection() {
        boolean networkOk = true;
        HttpUtility utility = SearchManager.getCurrent();
        // A missing HttpUtility counts as no error.
        Exception networkError = utility == null ? null : utility.lastError;
        if (networkError != null) {
            networkOk = false;
        }
        // Under the SearchManager lock the dialog is closed and, if no search is running, the
        // network is disabled. A search that is still running counts as a failure.
        synchronized (SearchManager.getLock()) {
            dismissProgressDialog();
            if (SearchManager.isSearching()) {
                networkOk = false;
            } else {
                SearchManager.disableNetwork();
            }
        }
        if (networkOk) {
            AppConfig2.disablePhone();
            AppConfig2.disableSim();
        }
        // The automatic check flag is cleared whether or not the request succeeded.
        AppConfig2.disableAutoUpdateCheck();
        return networkOk;
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private static void processPendingQueue() {
        Vector pendingItems = DisplayItems.getItems();
        // Drains the shared vector from the front, with i counting down from its starting size.
        // Each item is routed by its runtime type, and items of any other type are removed without
        // effect.
        int i = pendingItems.size();
        while (0 < i) {
            ReplyHandler item = (ReplyHandler) pendingItems.elementAt(0);
            String text;
            if (item instanceof StringItem) {
                text = ((StringItem) item).text;
                MainMIDlet.saveLastStart(text);
            } else if (item instanceof StringRecord) {
                text = ((StringRecord) item).text;
                MainMIDlet.saveLastEnd(text);
            } else if (item instanceof SmsConfig) {
                SmsConfig config = (SmsConfig) item;
                SmsPayment.setConfig(config);
            } else if (item instanceof DateTime) {
                DateTime timeInfo = (DateTime) item;
                AppConfig2.setSettings(timeInfo);
            } else if (item instanceof ParsedEntry) {
                ParsedEntry updateInfo = (ParsedEntry) item;
                AppConfig2.setUpdateInfo(updateInfo);
            }
            pendingItems.removeElementAt(0);
            i--;
        }
    }

    public final void parseResponse(DataReader reader) throws IOException {
    }

    public final void onEvent(Message message) {
        switch (message.type) {
            case 201:
                synchronized (SearchManager.getLock()) {
                    // If the network is no longer allowed, the event is ignored and the navigator
                    // is not called.
                    if (!SearchManager.isNetworkAllowed()) return;

                    SearchManager.cancelSearch();
                    dismissProgressDialog();
                }
                if (!manualCheck) {
                    navigator.onResult(62, null);
                } else {
                    navigator.onResult(17, null);
                }
                break;
            case 202:
                // Unlike case 201, the search is cancelled here before the lock is taken.
                SearchManager.cancelSearch();
                synchronized (SearchManager.getLock()) {
                    dismissProgressDialog();
                }
                if (!manualCheck) {
                    navigator.onResult(62, null);
                } else {
                    navigator.onResult(72, "网络忙，请稍候再试！");
                }
                break;
        }
    }

    public final void commandAction(Command command, Displayable screen) {
        // CANCEL gives 62 on an automatic check and 17 on a manual one, OK gives 70, and other
        // command types are ignored.
        if (command.getCommandType() == Command.CANCEL) {
            if (!instance.manualCheck) {
                navigator.onResult(62, null);
            } else {
                navigator.onResult(17, null);
            }
        } else if (command.getCommandType() == Command.OK) {
            navigator.onResult(70, null);
        }
    }
}
