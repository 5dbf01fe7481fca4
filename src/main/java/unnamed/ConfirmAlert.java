/*
 * Modal alarm alert with a single OK command that reports result code 40, with no payload, to the
 * main MIDlet's onResult when pressed.
 */
package unnamed;

import com.mirora.map.MainMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ConfirmAlert extends Alert implements CommandListener {

    private Command okCommand = new Command("确定", Command.EXIT, 0);

    public ConfirmAlert(String title, String text) {
        super(title, text, null, AlertType.ALARM);

        addCommand(okCommand);
        setCommandListener(this);
        // FOREVER keeps the alert on screen until the user presses OK, instead of dismissing it
        // after the default timeout.
        setTimeout(FOREVER);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            MainMIDlet.getInstance().onResult(40, null);
        }
    }

}
