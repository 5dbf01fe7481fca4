/*
 * Stores visited city ids oldest-first in record-store record 4 and shows their names newest-first
 * in a paged, selectable list. The constructor loads the ids, reverses them, looks up each name in
 * the CityRegistry and hands the names to a PagedList of ten per page. refreshCommands then fills
 * the visible rows and offers only the commands that apply. The static addHistory method writes
 * the record, moving or appending an id at the end and capping the list at maxHistory.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class RecentCityList extends List implements CommandListener {

    private Command backCommand = new Command("返回", Command.BACK, 0);
    private Command nextCommand = new Command("下一页", Command.ITEM, 1);
    private Command prevCommand = new Command("上一页", Command.ITEM, 2);
    private Command switchCommand = new Command("切换", Command.ITEM, 0);

    private PagedList pager = new PagedList(10);
    private ResultListener navigator;
    /**
     * City ids newest first, in the same order as the names passed to pager.
     */
    private Vector cityIds;
    /**
     * Cap on stored ids, which addHistory keeps by dropping the oldest entry.
     */
    private static int maxHistory = 10;

    public RecentCityList(ResultListener navigator, CityRegistry registry) {
        super("最近浏览城市", List.IMPLICIT);
        Vector historyList = loadHistory();
        reverse(historyList);
        cityIds = historyList;
        Vector nameList = new Vector(historyList.size());
        for (int i = 0; i < historyList.size(); i++) {
            Integer cityIdRef = (Integer) historyList.elementAt(i);
            // Each id is looked up in registry, and the name of the returned District takes the
            // same position in nameList.
            District city = registry.findCity(cityIdRef.intValue());
            nameList.addElement(city.name);
        }
        pager.setItems(nameList, 0, historyList.size());
        refreshCommands();
        setCommandListener(this);
        this.navigator = navigator;
    }

    private void refreshCommands() {
        // The visible rows are replaced first, then commands are added or removed to match the
        // pager. Adding a command the screen already has leaves it there once.
        showPage(this, pager, false);
        addCommand(backCommand);
        if (pager.hasMoreItems()) {
            addCommand(nextCommand);
        } else {
            removeCommand(nextCommand);
        }
        if (pager.isOffsetPastPage()) {
            addCommand(prevCommand);
        } else {
            removeCommand(prevCommand);
        }
        // switchCommand is offered only when at least one city is stored, so an empty history
        // shows just backCommand.
        if (pager.totalCount > 0) {
            addCommand(switchCommand);
            DeviceUtil.setListSelectCommand(this, switchCommand);
        } else {
            removeCommand(switchCommand);
        }
    }

    private static void showPage(List list, PagedList pager, boolean numbered) {
        fillPageItems(list, pager, numbered);
    }

    private static void fillPageItems(List list, PagedList pager, boolean numbered) {
        Vector pageItems = pager.getPageItems();
        appendItems(list, pageItems, numbered);
    }

    private static void appendItems(List list, Vector items, boolean numbered) {
        list.deleteAll();
        int count = items.size();
        // When numbered is true, rows read "1 name", "2 name" and so on; refreshCommands passes
        // false, so rows show the bare names.
        if (numbered) {
            for (int i = 0; i < count; i++) {
                list.append(new StringBuffer(String.valueOf(i + 1)).append(" ").append(items.elementAt(i)).toString(), null);
            }
        } else {
            for (int i = 0; i < count; i++) {
                list.append((String) items.elementAt(i), null);
            }
        }
    }

    /**
     * Reverses in place by swapping from both ends toward the middle. For 5 items it swaps 0↔4 and
     * 1↔3 and leaves 2 where it is; an empty or one-item vector is unchanged.
     */
    public static void reverse(Vector items) {
        int i = 0;
        int j = items.size() - 1;
        while (i < j) {
            Object back = items.elementAt(j);
            Object front = items.elementAt(i);
            items.setElementAt(back, i);
            items.setElementAt(front, j);
            i++;
            j--;
        }
    }

    /**
     * Reads record 4 as a short count followed by that many int city ids, returned in stored,
     * oldest-first order. An empty record or a read failure yields an empty Vector.
     */
    public static Vector loadHistory() {
        Vector history;
        byte[] raw = RmsStore.loadRecord(4);
        if (raw.length == 0) {
            history = new Vector(0);
        } else {
            ByteArrayInputStream bais = new ByteArrayInputStream(raw);
            DataInputStream dis = new DataInputStream(bais);
            try {
                int count = dis.readShort();
                history = new Vector(count);
                int i = 0;
                while (i < count) {
                    int cityId = dis.readInt();
                    Integer cityIdRef = new Integer(cityId);
                    history.addElement(cityIdRef);
                    i++;
                }
                dis.close();
                bais.close();
            } catch (IOException e) {
                history = new Vector(0);
            } finally {
                try {
                    dis.close();
                } catch (IOException e) {
                }
                try {
                    bais.close();
                } catch (IOException e) {
                }
            }
        }
        return history;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == switchCommand) {
            int selectedIndex = getSelectedIndex();
            // The selected row index both updates pager and picks the id sent with code 25.
            pager.select(selectedIndex);
            navigator.onResult(25, cityIds.elementAt(selectedIndex));
            return;
        }
        if (command == backCommand) {
            navigator.onResult(57, null);
            return;
        }
        if (command == nextCommand) {
            pager.nextPage();
            refreshCommands();
            return;
        }
        if (command == prevCommand) {
            pager.previousPage();
            refreshCommands();
        }
    }

    public static void addHistory(int cityId) {
        // Ids rejected by ImageFrame.isValidCityId are never recorded.
        boolean isRegistered = ImageFrame.isValidCityId(cityId);
        if (!isRegistered) {
            return;
        }
        Vector history = loadHistory();
        int foundIndex = -1;
        int i = 0;
        while (i < history.size()) {
            Integer entry = (Integer) history.elementAt(i);
            int entryId = entry.intValue();
            if (entryId == cityId) {
                foundIndex = i;
                break;
            }
            i++;
        }
        // An id that is already present is moved rather than duplicated: it is removed here and
        // appended at the end below.
        if (foundIndex >= 0) {
            history.removeElementAt(foundIndex);
        }
        // A full list drops its oldest entry at index 0. For example, with ten stored ids and a
        // new id 7 not among them, the first id is removed and 7 is appended, keeping ten.
        if (history.size() >= maxHistory && foundIndex != 0) {
            history.removeElementAt(0);
        }
        Integer newEntry = new Integer(cityId);
        history.addElement(newEntry);
        int size = history.size();
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] serialized;
        try {
            // Writes the same short-count-then-ints layout that loadHistory reads.
            dos.writeShort(size);
            int j = 0;
            while (j < size) {
                Integer existing = (Integer) history.elementAt(j);
                int existingId = existing.intValue();
                dos.writeInt(existingId);
                j++;
            }
            dos.flush();
            serialized = baos.toByteArray();
        } catch (IOException e) {
            serialized = null;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
            }
            try {
                dos.close();
            } catch (IOException e) {
            }
        }
        // If writing fails, nothing is stored and the previous record stays as it was.
        if (serialized == null) {
            return;
        }
        RmsStore.storeRecord(4, serialized);
    }

    public static int getMaxHistory() {
        return maxHistory;
    }
}
