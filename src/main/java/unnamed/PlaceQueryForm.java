/*
 * Keyword search form kept as one instance, built when the class loads. create rebinds the
 * listener and relabels the field with the current city, keeping the typed keyword. A local or
 * nationwide search is sent only after validateInput passes, with code 7 or 55 and the keyword.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 关键字查询表单：在当前城市搜索（7）或全国搜索（55）。
 */
public final class PlaceQueryForm extends Form implements CommandListener {

    private static PlaceQueryForm instance = new PlaceQueryForm();
    private ResultListener listener;
    private Command searchCommand = new Command("搜索", Command.OK, 0);
    private Command nationCommand = new Command("全国", Command.ITEM, 1);
    private Command backCommand = new Command("返回", Command.BACK, 0);
    private TextField keywordField = new TextField("", "", 20, TextField.ANY);

    private PlaceQueryForm() {
        super("关键字查询");
        append(keywordField);
        addCommand(searchCommand);
        addCommand(nationCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /** 取得表单，标签里显示当前城市名，保留上次输入的关键字 */
    public static PlaceQueryForm create(ResultListener listener) {
        // Each create replaces the listener, so only the latest caller receives results.
        instance.listener = listener;
        instance.keywordField.setLabel(new StringBuffer("在[").append(AppConfig2.getCityName())
                .append("]查找（如“北京站”，“银行”）").toString());
        return instance;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            listener.onResult(17, null);
            return;
        }
        String keyword = keywordField.getString().trim();
        if (!validateInput(keyword, 2, "关键字")) {
            return;
        }
        // The mode is set to 0 only once validation has passed, before the listener runs.
        AppConfig.setMode(0);
        listener.onResult(c == nationCommand ? 55 : 7, keyword);
    }

    /**
     * 检查输入：不能为空、不能短于 minLen、不能含屏蔽字符；不合格时提示并返回 false。
     */
    public static boolean validateInput(String text, int minLen, String label) {
        // Checks run in the order empty, too short, blocked word, and only the first failure is
        // shown; with minLen 2, a one-character keyword gets the length message. Text is expected
        // already trimmed, as both callers do.
        if (text.length() == 0) {
            Log.alert("请输入" + label);
            return false;
        }
        if (text.length() < minLen) {
            Log.alert(label + "长度不得小于" + minLen);
            return false;
        }
        if (AppConfig.containsBlockedWord(text)) {
            Log.alert(label + "含有非法字符");
            return false;
        }
        return true;
    }
}
