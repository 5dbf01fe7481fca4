/*
 * Static logger that formats each message as "LEVEL: text", optionally followed by the throwable's
 * class and message. It prints the line to the console and appends it to a RecordLog store. A
 * message is written only when its level code is at or below the threshold, where 0 is ERROR and 3
 * is DEBUG. Helper methods also build info alerts and hand them to MainMIDlet.
 */
package unnamed;

import com.mirora.map.MainMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStoreException;

public final class Log {
    private static RecordLog storage = RecordLog.getInstance();
    /**
     * A message with code n is written only when level >= n, so 3 lets every level through and 0
     * lets only errors through.
     */
    private static int level = 3;
    private static boolean enabled = true;
    private static boolean console = true;
    private static boolean persistLogs = true;

    private Log() {
    }

    public static void debug(String message) {
        Log.debug(message, null);
    }

    public static void debug(String message, Throwable throwable) {
        if (level >= 3) {
            Log.write(3, message, throwable);
        }
    }

    private static void write(int levelCode, String message, Throwable throwable) {
        if (!enabled) {
            return;
        }
        // For example, write(2, "x", null) produces "INFO: x"; with a throwable, the line gains a
        // comma and the describe text.
        String line = new StringBuffer(String.valueOf(Log.levelName(levelCode))).append(": ").append(message).toString();
        if (throwable != null) {
            line = new StringBuffer(line).append(",").append(Log.describe(throwable)).toString();
        }
        if (console) {
            System.out.println(line);
        }
        // Every failure to persist is caught and printed, so a failing record store does not
        // propagate out of the logging call.
        if (persistLogs) {
            try {
                storage.appendNow(line);
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private static String levelName(int levelCode) {
        String name = null;
        switch (levelCode) {
            case 0: {
                name = "ERROR";
                break;
            }
            case 1: {
                name = "WARN";
                break;
            }
            case 2: {
                name = "INFO";
                break;
            }
            case 3: {
                name = "DEBUG";
                break;
            }
            // Only codes 0 to 3 are named; any other code throws before anything is printed or
            // stored.
            default: {
                throw new IllegalArgumentException(new StringBuffer("mode=").append(levelCode).toString());
            }
        }
        return name;
    }

    public static void info(String message) {
        Log.info(message, null);
    }

    private static void info(String message, Throwable throwable) {
        if (level >= 2) {
            Log.write(2, message, throwable);
        }
    }

    public static void error(String message) {
        Log.error(message, null);
    }

    public static void error(String message, Throwable throwable) {
        if (level >= 0) {
            Log.write(0, message, throwable);
        }
    }

    /**
     * Delegates to showErrorAlert with no exception, so nothing is logged and the alert is set
     * directly as the screen.
     */
    public static void alert(String message) {
        Log.showErrorAlert(message, null);
    }

    public static void showAlert(String message, Displayable displayable) {
        Log.showAlert(message, displayable, null);
    }

    private static void showAlert(String message, Displayable displayable, Throwable throwable) {
        Alert alert = new Alert("提示", message, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        // MainMIDlet receives the displayable along with the alert; a throwable, when present, is
        // logged at debug level after the alert is shown.
        MainMIDlet.showAlert(alert, displayable);
        if (throwable != null) {
            Log.debug(message, throwable);
        }
    }

    public static void showErrorAlert(String message, Exception exception) {
        Alert alert = new Alert("提示", message, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        // Unlike showAlert, no next displayable is passed; the alert simply becomes the current
        // screen.
        MainMIDlet.setScreen(alert);
        if (exception != null) {
            Log.debug(message, exception);
        }
    }

    /**
     * Appending the Class object writes its toString, such as "class java.io.IOException", then a
     * comma and getMessage, which prints as "null" when there is no message.
     */
    private static String describe(Throwable throwable) {
        return new StringBuffer().append(throwable.getClass()).append(",").append(throwable.getMessage()).toString();
    }
}
