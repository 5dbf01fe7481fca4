/*
 * Presents a two-entry implicit list for bus queries and turns the user's choice into a numeric
 * result code for the controller. Selecting the first entry reports 43, selecting the second
 * reports 18, and the cancel command reports 17, each with a null payload, so the controller
 * decides what happens next.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * 功能：公交查询菜单
 */
public final class BusQueryMenu extends List implements CommandListener {

    private Command selectCommand = new Command("选择", Command.ITEM, 0);

    private Command cancelCommand = new Command("取消", Command.CANCEL, 0);

    private ResultListener controller;

    public BusQueryMenu(ResultListener controller) {
        super("公交查询", Choice.IMPLICIT);

        append("公交线路", null);
        append("公交换乘", null);

        addCommand(selectCommand);
        addCommand(cancelCommand);

        setCommandListener(this);

        DeviceUtil.setListSelectCommand(this, selectCommand);

        this.controller = controller;
    }

    /**
     * Only these two commands are handled, and any other command is ignored; a selected index
     * other than 0 or 1 reports nothing.
     */
    public final void commandAction(Command c, Displayable disp) {
        if (c == selectCommand) {
            int index = getSelectedIndex();
            if (index == 0) {
                controller.onResult(43, null);
            } else if (index == 1) {
                controller.onResult(18, null);
            }
        } else if (c == cancelCommand) {
            controller.onResult(17, null);
        }
    }

    public final void selectFirstItem() {
        setSelectedIndex(0, true);
    }
}
