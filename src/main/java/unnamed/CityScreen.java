/*
 * A two-level picker on a single List: it shows provinces from CityRegistry, then the children of
 * the chosen province, switching levels by refilling the same list. The province field records
 * which level is shown and decides what select and back do. Choosing a city records it in
 * RecentCityList and sends code 25 with the city id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * 全部城市：先选省，再选城市；选中城市记入最近浏览并发 25（城市id）。
 */
public final class CityScreen extends List implements CommandListener {

    private Command selectCommand = new Command("选择", Command.ITEM, 0);
    private Command backCommand = new Command("返回", Command.BACK, 0);
    private ResultListener listener;
    private CityRegistry registry;
    private boolean cancellable;
    // 正在显示城市的省，null 时显示省列表
    private District province;

    /**
     * @param cancellable 为 false 时（首次启动）省列表没有返回命令，必须选一个城市
     */
    public CityScreen(ResultListener listener, CityRegistry registry, boolean cancellable) {
        super("选择省份", List.IMPLICIT);
        this.listener = listener;
        this.registry = registry;
        this.cancellable = cancellable;
        addCommand(selectCommand);
        setCommandListener(this);
        DeviceUtil.setListSelectCommand(this, selectCommand);
        showProvinces();
    }

    /**
     * Returns to the province level; when not cancellable the back command is removed, so on first
     * launch the only way out is to pick a city.
     */
    private void showProvinces() {
        province = null;
        setTitle("选择省份");
        fill(registry.getProvinces());
        if (cancellable) {
            addCommand(backCommand);
        } else {
            removeCommand(backCommand);
        }
    }

    /**
     * Back is always added at city level because there it returns to the province list.
     */
    private void showCities(District p) {
        province = p;
        setTitle(p.name);
        fill(p.children);
        addCommand(backCommand);
    }

    private void fill(Vector districts) {
        // List rows follow the vector order exactly, which commandAction relies on to map a
        // selected index back to a District.
        deleteAll();
        for (int i = 0; i < districts.size(); i++) {
            append(((District) districts.elementAt(i)).name, null);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == selectCommand) {
            int index = getSelectedIndex();
            // A negative index means nothing is selected, as on an empty list.
            if (index < 0) {
                return;
            }
            if (province == null) {
                showCities((District) registry.getProvinces().elementAt(index));
            } else {
                District city = (District) province.children.elementAt(index);
                RecentCityList.addHistory(city.id);
                listener.onResult(25, new Integer(city.id));
            }
        } else if (c == backCommand) {
            if (province != null) {
                showProvinces();
            } else {
                // Reached only at the province level when cancellable, since otherwise back isn't
                // shown; it is the same code 57 the main menu's city entry sends.
                listener.onResult(57, null);
            }
        }
    }
}
