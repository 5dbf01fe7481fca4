/*
 * Lists one page of bus lines from a PagedList and reports user actions to a ResultListener by
 * code. refresh must run after construction and after each page change, since the constructor adds
 * only back; it rebuilds the names, the title and which commands appear. Map and station first
 * select the row in the PagedList, so the listener reads the chosen line from there.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * 公交线路查询结果：一页线路名；地图（46）、站点（49）、翻页（47/48）。
 */
public final class LineScreen extends List implements CommandListener {

    private Command mapCommand = new Command("地图", Command.ITEM, 0);
    private Command stationCommand = new Command("站点", Command.ITEM, 1);
    private Command nextCommand = new Command("下一页", Command.ITEM, 2);
    private Command prevCommand = new Command("上一页", Command.ITEM, 3);
    private Command backCommand = new Command("返回", Command.BACK, 0);
    private ResultListener listener;
    private PagedList lines;

    private LineScreen(ResultListener listener, PagedList lines) {
        super("公交线路", List.IMPLICIT);
        this.listener = listener;
        this.lines = lines;
        addCommand(backCommand);
        setCommandListener(this);
    }

    public static LineScreen create(ResultListener listener, PagedList lines) {
        return new LineScreen(listener, lines);
    }

    /** 按当前页重建列表和命令 */
    public void refresh() {
        // Clearing first keeps list indices aligned with the page's items, which select(index)
        // relies on.
        deleteAll();
        Vector items = lines.getPageItems();
        for (int i = 0; i < items.size(); i++) {
            append(((PoiGroup) items.elementAt(i)).name, null);
        }
        String title = lines.toString();
        setTitle(title.length() == 0 ? "公交线路" : title);

        // Map and station need a row, so they are hidden on an empty page; map also becomes the
        // list's select command.
        if (items.size() > 0) {
            addCommand(mapCommand);
            addCommand(stationCommand);
            DeviceUtil.setListSelectCommand(this, mapCommand);
        } else {
            removeCommand(mapCommand);
            removeCommand(stationCommand);
        }
        // Next appears only when more items follow, and previous only when the offset is past the
        // first page.
        if (lines.hasMoreItems()) {
            addCommand(nextCommand);
        } else {
            removeCommand(nextCommand);
        }
        if (lines.isOffsetPastPage()) {
            addCommand(prevCommand);
        } else {
            removeCommand(prevCommand);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == mapCommand || c == stationCommand) {
            int index = getSelectedIndex();
            if (index < 0) {
                return;
            }
            // The selection is stored before notifying, so the handler for 46 or 49 sees the
            // chosen line.
            lines.select(index);
            listener.onResult(c == mapCommand ? 46 : 49, null);
        } else if (c == nextCommand) {
            listener.onResult(47, null);
        } else if (c == prevCommand) {
            listener.onResult(48, null);
        } else if (c == backCommand) {
            listener.onResult(43, null);
        }
    }
}
