/*
 * Shows a two-row city menu and turns the user's choice into a result code for the ResultListener
 * given to the constructor; apart from the focused row, the list keeps no state of its own.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class CitySelectList extends List implements CommandListener {

    private Command selectCommand;
    private Command cancelCommand;
    private ResultListener navigator;

    public CitySelectList(ResultListener navigator) {
        super("选择城市", List.IMPLICIT);
        selectCommand = new Command("选择", Command.ITEM, 0);
        cancelCommand = new Command("取消", Command.BACK, 0);
        append("最近浏览城市", null);
        append("全部城市", null);
        addCommand(selectCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        // Registers selectCommand with DeviceUtil for this list, after the command listener has
        // been set.
        DeviceUtil.setListSelectCommand(this, selectCommand);
        this.navigator = navigator;
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command == selectCommand) {
            int selection = getSelectedIndex();
            // Row 0 reports code 54, and any other selected index reports 24; neither passes an
            // object with the code.
            if (selection == 0) {
                navigator.onResult(54, null);
                return;
            }
            navigator.onResult(24, null);
            return;
        }
        if (command == cancelCommand) {
            navigator.onResult(17, null);
        }
    }

    public final void resetSelection() {
        setSelectedIndex(0, true);
    }
}
