/*
 * Modal info alert that waits for the user and turns OK or Cancel into a Message of type 400, sent
 * through its own EventDispatcher to the TaskListener given at construction. Code 401 means OK and
 * 402 means cancel.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ConfirmAlert2
extends Alert
implements CommandListener {
    private Command cancelCommand = new Command("取消", Command.CANCEL, 0);
    private Command okCommand = new Command("确定", Command.OK, 0);
    private EventDispatcher dispatcher = new EventDispatcher();

    public ConfirmAlert2(String title, String text, TaskListener taskListener, boolean cancellable) {
        super(title, text, null, AlertType.INFO);
        // FOREVER keeps the alert up until a command is chosen, so the result comes from a user
        // action rather than a timeout.
        this.setTimeout(FOREVER);
        this.addCommand(this.okCommand);
        // When cancellable is false only OK is offered, so code 402 is never dispatched.
        if (cancellable) {
            this.addCommand(this.cancelCommand);
        }
        this.setCommandListener(this);
        this.dispatcher.addListener(taskListener);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            this.dispatcher.dispatch(new Message(400, 401, null));
        } else if (command == this.cancelCommand) {
            this.dispatcher.dispatch(new Message(400, 402, null));
        }
    }
}
