/*
 * Implicit list showing the POIs of the group currently selected in a PagedList, numbered from 1,
 * with the group name as its title. The group's selectedIndex is read to restore the highlighted
 * row on open and written back before either command reports to the listener, so reopening the
 * list highlights the same entry. Selecting a row or Show Map reports code 75; Back reports code
 * 50.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// 显示某个查询点的列表框
public final class MapPlaceList extends List implements CommandListener {
    private Command showMapCommand = new Command("显示地图", Command.ITEM, 0);
    private Command backCommand = new Command("返回", Command.BACK, 0);

    private ResultListener listener;
    private PagedList routeData;

    public MapPlaceList(ResultListener listener, PagedList routeData) {
        super("", List.IMPLICIT);

        addCommand(backCommand);
        addCommand(showMapCommand);
        setCommandListener(this);

        // Making Show Map the select command means activating a row of the IMPLICIT list fires it
        // directly.
        DeviceUtil.setListSelectCommand(this, showMapCommand);

        this.listener = listener;
        this.routeData = routeData;

        initItems(routeData);
    }

    private void initItems(PagedList data) {
        // 设置列表项目
        PoiGroup group = (PoiGroup) data.getSelected();
        // The title drops everything from the first '(' on, e.g. "Banks(12)" becomes "Banks".
        if (group.name.indexOf("(" ) > -1) {
            setTitle(group.name.substring(0, group.name.indexOf("(")));
        } else {
            setTitle(group.name);
        }

        Vector pois = group.pois;
        for (int i = 0; i < pois.size(); ++i) {
            MapItem poi = (MapItem) pois.elementAt(i);
            // Rows read "1 name", "2 name" and so on in vector order, so row i corresponds to
            // element i of pois.
            String name = new StringBuffer(String.valueOf(i + 1)).append(" ").append(poi.getName()).toString();
            append(name, null);
        }
        int last = group.selectedIndex;
        // A negative stored index means no earlier choice, so the list keeps its default
        // selection.
        if (last >= 0) {
            setSelectedIndex(last, true);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == showMapCommand) {
            saveSelection();
            listener.onResult(75, null);
        } else if (c == backCommand) {
            saveSelection();
            listener.onResult(50, null);
        }
    }

    private void saveSelection() {
        // getSelectedIndex returns -1 on an empty list; that value is stored and then skipped on
        // the next open.
        int selected = getSelectedIndex();
        PoiGroup group = (PoiGroup)routeData.getSelected();
        group.selectedIndex = selected;
    }
}
