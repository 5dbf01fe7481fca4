/*
 * Singleton that starts a connection-point check on its own thread and turns the resulting events
 * into alerts or result codes for one ResultListener. startMonitor reads the saved network mode
 * from record 8 and starts an ApDetector with this as its listener; onEvent saves a newly reported
 * mode, switches the WAP gateway setting and reports to the listener.
 */
package unnamed;

import com.mirora.map.MainMIDlet;

/**
 * 网络监控器  用来自动检查连接点
 */
public final class NetworkMonitor implements TaskListener {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    private ResultListener listener;
    /**
     * Starts at 100, which onEvent treats as no earlier mode; 102 selects the WAP gateway.
     */
    private static byte networkMode = 100;

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * 设置监听器
     * @param listener
     */
    public static void setListener(ResultListener listener) {
        INSTANCE.listener = listener;
    }

    /**
     * 开始检测
     */
    public final void startMonitor() {
        // 检测首选连接点
        byte[] oldMode = RmsStore.loadRecord(8);
        // An empty record keeps the current mode; only the first byte is used.
        if (oldMode.length != 0) {
            networkMode = oldMode[0];
        }
        boolean useWap = (networkMode == 102);

        new Thread(new ApDetector(this, useWap)).start();
    }

    /**
     * 处理网络状态
     */
    public final void onEvent(Message message) {
        // setListener must have been called first, since every result path calls listener
        // directly.
        int subType = message.arg;

        switch (message.type) {
            case 100:
                {
                    if (subType == 0) {
                        MainMIDlet.setScreen(new ConfirmAlert("警告", "请重启程序并允许网络配置检测！"));
                        return;
                    }
                    if (subType == 1) {
                        byte lastNetworkMode = networkMode;
                        // For subtype 1 the payload must be a Byte holding the new mode.
                        networkMode = ((Byte) message.payload).byteValue();
                        saveMode(networkMode);
                        boolean useWap = (networkMode == 102);
                        AppConfig.setUseWapGateway(useWap);

                        // 网络模式发生了变化
                        if (lastNetworkMode != 100 && networkMode != lastNetworkMode && networkMode != 102) {
                            if (SmsPayment.isConfigured()) {
                                ConfirmAlert2 alert = new ConfirmAlert2("提示", "当前网络不可用，是否退出程序?", this, true);
                                MainMIDlet.setScreen(alert);
                                return;
                            }
                            ConfirmAlert2 alert = new ConfirmAlert2("提示", "当前网络不可用，请重启程序！", this, false);
                            MainMIDlet.setScreen(alert);
                            return;
                        }

                        this.listener.onResult(64, null);
                        return;
                    }
                    break;
                }
            case 201:
                {
                    this.listener.onResult(40, null);
                    return;
                }
            case 400:
                {
                    // Subtype 401 reports 40; any other subtype of 400 reports 64.
                    if (subType == 401) {
                        this.listener.onResult(40, null);
                        return;
                    }
                    this.listener.onResult(64, null);
                    break;
                }
            default:
                break;
        }

    }

    private static void saveMode(byte b) {
        byte[] temp = {
            b
        };
        RmsStore.storeRecord(8, temp);
    }
}
