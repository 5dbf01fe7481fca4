/*
 * Shows a read-only text form with a single back command and reports pressing it to the given
 * ResultListener as onResult(1, null).
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class BackForm
extends Form
implements CommandListener {
    private ResultListener owner;
    private Command backCommand = new Command("返回", Command.BACK, 0);

    public BackForm(String title, String text, ResultListener navigator) {
        super(title);
        this.append(text);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.owner = navigator;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            // Code 1 with no payload is the only result this form sends; owner is stored as
            // passed, so a null navigator fails here.
            this.owner.onResult(1, null);
        }
    }
}
