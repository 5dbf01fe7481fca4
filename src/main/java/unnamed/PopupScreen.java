/*
 * A confirmation form that reports the user's choice to a ResultListener as an integer code. OK
 * sends 40 with no payload. Cancel sends 2 together with the screen shown before, so the caller
 * can go back to it. If that screen is null or is this form itself, cancel sends 17 instead.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 退出确认：确定发 40，取消回到打开它之前的画面（2）。
 */
public final class PopupScreen extends Form implements CommandListener {

    private Command okCommand = new Command("确定", Command.OK, 0);
    private Command cancelCommand = new Command("取消", Command.BACK, 0);
    private ResultListener listener;
    private Displayable previous;

    public PopupScreen(ResultListener listener, Displayable previous) {
        super("退出");
        append("确定要退出老虎地图吗？");
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        this.listener = listener;
        this.previous = previous;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            listener.onResult(40, null);
        } else if (c == cancelCommand) {
            // Never hands back this same form as the screen to return to, since returning there
            // would only show the prompt again.
            if (previous != null && previous != this) {
                listener.onResult(2, previous);
            } else {
                listener.onResult(17, null);
            }
        }
    }
}
