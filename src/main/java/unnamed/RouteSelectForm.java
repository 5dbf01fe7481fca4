/*
 * Single form with two popup choices for picking the start and end places of a route from
 * candidate lists held by a RouteSearch. refresh reloads both choices from the data source and
 * must run before Query is used, because commandAction indexes the cached lists with the choices'
 * selected indices. Query copies the two chosen MapItems into pooled objects, passes them as a
 * two-element array with code 20, then returns them to the pool; Back reports code 23.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// 选择具体路线的的地址
public final class RouteSelectForm extends Form implements CommandListener {

    /**
     * Eagerly created singleton, so every caller shares its choices, cached lists and listener.
     */
    private static RouteSelectForm instance = new RouteSelectForm();

    private Command backCommand = new Command("返回", Command.BACK, 0);
    private Command queryCommand = new Command("查询", Command.ITEM, 1);

    private ChoiceGroup fromChoice = new ChoiceGroup("请选择出发地", Choice.POPUP);
    private ChoiceGroup toChoice = new ChoiceGroup("请选择目的地", Choice.POPUP);

    private ResultListener listener;
    private RouteSearch dataSource;

    /**
     * Both lists start as the shared empty list so they are not null before the first refresh.
     */
    private Vector fromList = PageNavigator.EMPTY_LIST;
    private Vector toList = PageNavigator.EMPTY_LIST;

    private RouteSelectForm() {
        super("请选择具体位置:");

        append(fromChoice);
        append(toChoice);

        addCommand(backCommand);
        addCommand(queryCommand);

        setCommandListener(this);
    }

    public static RouteSelectForm getInstance(ResultListener listener, RouteSearch dataSource) {
        // Only the first non-null listener and data source are kept; later arguments are ignored
        // once these fields are set.
        if (instance.listener == null) {
            instance.listener = listener;
        }
        if (instance.dataSource == null) {
            instance.dataSource = dataSource;
        }
        return instance;
    }

    public void refresh() {
        // Clearing both choices first keeps repeated refreshes from appending duplicate entries.
        fromChoice.deleteAll();
        toChoice.deleteAll();
        // 获得起点与终点的列表数据
        fromList = dataSource.startCandidates;
        toList = dataSource.endCandidates;

        int size = fromList.size();
        for (int i = 0; i < size; ++i) {
            MapItem mapItem = (MapItem) fromList.elementAt(i);
            String name = mapItem.getName();
            fromChoice.append(name,null);
        }
        // Preselect the first entry only when the list is non-empty, since setSelectedIndex(0) on
        // an empty choice throws.
        if (size > 0) {
            fromChoice.setSelectedIndex(0, true);
        }

        size = toList.size();
        for (int i = 0; i < size; ++i) {
            MapItem mapItem = (MapItem) toList.elementAt(i);
            String name = mapItem.getName();
            toChoice.append(name,null);
        }
        if (size > 0) {
            toChoice.setSelectedIndex(0, true);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            listener.onResult(23, null);
        }
        if (c == queryCommand) {
            // 发送路线查询的请求
            int index = fromChoice.getSelectedIndex();
            MapItem from = PoiPool.obtainNamedPoi();
            // Copying into a pooled object means the listener receives copies rather than the
            // candidate list's own elements.
            from.copyFrom((MapItem) fromList.elementAt(index));
            index = toChoice.getSelectedIndex();
            MapItem to = PoiPool.obtainNamedPoi();
            to.copyFrom((MapItem) toList.elementAt(index));
            MapItem[] params = {from, to};
            listener.onResult(20, params);
            // The objects go back to the pool as soon as onResult returns, so the listener must
            // copy whatever it keeps from params rather than hold the references.
            PoiPool.recycleNamedPoi(from);
            PoiPool.recycleNamedPoi(to);
        }
    }
}
