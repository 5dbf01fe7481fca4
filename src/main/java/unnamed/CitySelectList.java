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
        super("\u9009\u62e9\u57ce\u5e02", List.IMPLICIT);
        selectCommand = new Command("\u9009\u62e9", Command.ITEM, 0);
        cancelCommand = new Command("\u53d6\u6d88", Command.BACK, 0);
        append("\u6700\u8fd1\u6d4f\u89c8\u57ce\u5e02", null);
        append("\u5168\u90e8\u57ce\u5e02", null);
        addCommand(selectCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        DeviceUtil.setListSelectCommand(this, selectCommand);
        this.navigator = navigator;
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command == selectCommand) {
            int selection = getSelectedIndex();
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
