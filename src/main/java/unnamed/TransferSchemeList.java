/*
 * Lists the transfer plans held by a RouteSearch and reports the user's choice to a
 * ResultListener. One shared list is reused. open keeps the first listener and RouteSearch it is
 * given, and refreshList must be called to rebuild the entries from routeSearch.plans. The back
 * command reports code 22, clear reports 33, and map reports 21 with the selected index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * 公交换乘方案列表
 *
 */
public final class TransferSchemeList extends List
        implements CommandListener {

    private static TransferSchemeList instance = new TransferSchemeList();
    private RouteSearch routeSearch;
    private ResultListener controller;
    //命令
    private Command backCommand = new Command("返回", Command.BACK, 0);
    private Command mapCommand = new Command("地图", Command.ITEM, 1);
    private Command clearCommand = new Command("清除", Command.BACK, 0);

    private TransferSchemeList() {
        super("", List.IMPLICIT);
        this.addCommand(backCommand);
        this.setCommandListener(this);
        // mapCommand is made the list's select command, so choosing an entry fires it.
        DeviceUtil.setListSelectCommand(this, mapCommand);
    }

    public static TransferSchemeList open(ResultListener listener, RouteSearch routeSearch) {
        if (instance.controller == null) {
            instance.controller = listener;
        }
        if (instance.routeSearch == null) {
            instance.routeSearch = routeSearch;
        }
        return instance;
    }

    public final void refreshList() {
        this.deleteAll();

        // 显示换乘方案
        Vector plans = routeSearch.plans;
        int size = plans.size();

        this.setTitle("共有"+size+"个换乘方案");

        // With no plans only back is offered; otherwise clear and map are added.
        if (size == 0) {
            this.addCommand(backCommand);
            this.removeCommand(clearCommand);
            this.removeCommand(mapCommand);
        } else {
            this.addCommand(clearCommand);
            this.addCommand(mapCommand);
        }

        //在列表中显示方案
        for (int i = 0; i < size; i++) {
            SearchResult s = (SearchResult) plans.elementAt(i);
            // Labels start at 1, but each list index equals the plan's position in plans, so the
            // index sent with code 21 selects the plan directly.
            this.append("方案" + (i + 1) + ": " + s.title + "\n", null);
        }
    }

    public final void commandAction(Command cmd, Displayable d) {

        if (cmd == backCommand) {
            controller.onResult(22, null);
            return;
        }
        
        if (cmd == clearCommand) {
            controller.onResult(33, null);
            return;
        }


        if (cmd == mapCommand) {
            int index = this.getSelectedIndex();
            // The index is boxed as an Integer because onResult takes an Object payload.
            controller.onResult(21, new Integer(index));
            return;
        }
    }
}
