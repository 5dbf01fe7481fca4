/*
 * Collects a start and an end place for a bus transfer query and reports to a ResultListener by
 * code. The fields are prefilled from the last saved start and end. setStart and setEnd can attach
 * places picked on the map. On query, both texts are trimmed and validated, then each is paired
 * with its picked place or turned into a name-only MapItem, and the pair is sent with code 19;
 * back sends 17 with null.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 公交换乘表单：起点、终点（地图上选的点带位置，手输的只有名称），查询发 19（MapItem[]{起点, 终点}）。
 */
public final class BusRouteScreen extends Form implements CommandListener {

    private Command queryCommand = new Command("查询", Command.OK, 0);
    private Command backCommand = new Command("返回", Command.BACK, 0);
    private TextField startField = new TextField("起点", "", 20, TextField.ANY);
    private TextField endField = new TextField("终点", "", 20, TextField.ANY);
    private ResultListener listener;
    // 从地图上选定的点的副本（带位置）
    private MapItem startPoint;
    private MapItem endPoint;

    /**
     * Prefilling happens before the fields are appended, so when AppConfig2 has a last start or
     * end, the form opens showing that query.
     */
    private BusRouteScreen(ResultListener listener) {
        super("公交换乘");
        this.listener = listener;
        if (AppConfig2.getLastStart() != null) {
            NearbySearchForm.setFieldText(startField, AppConfig2.getLastStart());
        }
        if (AppConfig2.getLastEnd() != null) {
            NearbySearchForm.setFieldText(endField, AppConfig2.getLastEnd());
        }
        append(startField);
        append(endField);
        addCommand(queryCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public static BusRouteScreen create(ResultListener listener) {
        return new BusRouteScreen(listener);
    }

    /**
     * Stores its own MapItem, not the caller's, and shows its name in the start field, so pointFor
     * can later tell whether the user left the text unchanged.
     */
    public void setStart(MapItem point) {
        startPoint = copyOf(point);
        NearbySearchForm.setFieldText(startField, startPoint.getName());
    }

    public void setEnd(MapItem point) {
        endPoint = copyOf(point);
        NearbySearchForm.setFieldText(endField, endPoint.getName());
    }

    /**
     * copyFrom fills a new MapItem, then the name is set separately, with null replaced by an
     * empty string so setName always receives a string.
     */
    private static MapItem copyOf(MapItem point) {
        MapItem copy = new MapItem();
        copy.copyFrom(point);
        String name = point.getName();
        copy.setName(name == null ? "" : name);
        return copy;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            listener.onResult(17, null);
            return;
        }
        if (c != queryCommand) {
            return;
        }
        // Trimming makes a field of only spaces count as empty, so validateInput rejects it with
        // the empty-input alert.
        String start = startField.getString().trim();
        String end = endField.getString().trim();
        if (!PlaceQueryForm.validateInput(start, 1, "起点") || !PlaceQueryForm.validateInput(end, 1, "终点")) {
            return;
        }
        MapItem[] points = new MapItem[] {pointFor(start, startPoint), pointFor(end, endPoint)};
        listener.onResult(19, points);
    }

    /** 输入框仍是选定点的名称时用选定点，否则用只有名称的点 */
    private static MapItem pointFor(String text, MapItem picked) {
        // The match is exact: if a place named "X" was picked and the field was then edited to
        // "X2", a new name-only point "X2" is sent and the picked position is dropped.
        if (picked != null && text.equals(picked.getName())) {
            return picked;
        }
        MapItem named = new MapItem();
        named.setName(text);
        return named;
    }
}
