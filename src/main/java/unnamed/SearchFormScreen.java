/*
 * A bus-line query form held as one static instance. create only swaps its listener, so the field
 * keeps the last typed text between openings. Query sends 45 with the trimmed line name once it
 * passes validation; back sends 17.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 公交线路查询表单：输入线路名，查询发 45（线路名）。
 */
public final class SearchFormScreen extends Form implements CommandListener {

    /**
     * Built at class load; each create call replaces the listener, so only the latest caller
     * receives results.
     */
    private static SearchFormScreen instance = new SearchFormScreen();
    private ResultListener listener;
    private Command queryCommand = new Command("查询", Command.OK, 0);
    private Command backCommand = new Command("返回", Command.BACK, 0);
    private TextField lineField = new TextField("线路名称（如“302”）", "", 20, TextField.ANY);

    private SearchFormScreen() {
        super("公交线路查询");
        append(lineField);
        addCommand(queryCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public static SearchFormScreen create(ResultListener listener) {
        instance.listener = listener;
        return instance;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == queryCommand) {
            String line = lineField.getString().trim();
            // A rejected name sends nothing and leaves the form as it is.
            if (PlaceQueryForm.validateInput(line, 1, "线路名称")) {
                listener.onResult(45, line);
            }
        } else if (c == backCommand) {
            listener.onResult(17, null);
        }
    }
}
