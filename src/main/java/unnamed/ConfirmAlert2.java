package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ConfirmAlert2
extends Alert
implements CommandListener {
    private Command cancelCommand = new Command("\u53d6\u6d88", 3, 0);
    private Command okCommand = new Command("\u786e\u5b9a", 4, 0);
    private EventDispatcher dispatcher = new EventDispatcher();

    public ConfirmAlert2(String title, String text, TaskListener taskListener, boolean cancellable) {
        super(title, text, null, AlertType.INFO);
        this.setTimeout(-2);
        this.addCommand(this.okCommand);
        if (cancellable) {
            this.addCommand(this.cancelCommand);
        }
        this.setCommandListener(this);
        this.dispatcher.addListener(taskListener);
    }

    public final void commandAction(Command command, Displayable displayable) {
        Message message = null;
        if (command == this.okCommand) {
            message = new Message(400, 401, null);
            this.dispatcher.dispatch(message);
        } else if (command == this.cancelCommand) {
            message = new Message(400, 402, null);
            this.dispatcher.dispatch(message);
        }
    }
}
