/*
 * A text box whose search command and nationwide command both send the trimmed keyword to
 * MainMIDlet's onResult, with code 7 or 55 respectively, after setting AppConfig mode 0. Cancel
 * switches straight back to the MainScreen the box was created with.
 */
package unnamed;

import com.mirora.map.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * 地图上按0键打开的快速搜索框：搜索（7）、全国（55）、取消回到地图。
 */
public final class QuickSearchScreen extends TextBox implements CommandListener {

    private Command searchCommand = new Command("搜索", Command.OK, 0);
    private Command nationCommand = new Command("全国", Command.ITEM, 1);
    private Command cancelCommand = new Command("取消", Command.CANCEL, 0);
    private MainScreen mainScreen;

    private QuickSearchScreen(MainScreen mainScreen) {
        // Input is limited to 20 characters of any kind.
        super("快速搜索", "", 20, TextField.ANY);
        this.mainScreen = mainScreen;
        addCommand(searchCommand);
        addCommand(nationCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public static QuickSearchScreen create(MainScreen mainScreen) {
        return new QuickSearchScreen(mainScreen);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == cancelCommand) {
            MainMIDlet.setScreen(mainScreen);
            return;
        }
        // Both search commands share the same trimming and validation; if the input is rejected,
        // nothing else happens and the box stays showing.
        String keyword = getString().trim();
        if (!PlaceQueryForm.validateInput(keyword, 2, "关键字")) {
            return;
        }
        AppConfig.setMode(0);
        // Any non-cancel command other than nationCommand maps to 7.
        MainMIDlet.getInstance().onResult(c == nationCommand ? 55 : 7, keyword);
    }
}
