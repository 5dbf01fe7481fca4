/*
 * Shows the fixed menu of features and maps each selection to a result code for the
 * ResultListener. Help is handled here by sending code 2 with a BackForm holding the key help.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * 主菜单：各项功能的入口。
 */
public final class MainMenu extends List implements CommandListener {

    private static final String[] LABELS = {
        "关键字查询", "周边查询", "公交查询", "城市选择", "我的位置",
        "客服热线", "推荐给好友", "检查更新", "帮助", "退出"
    };
    // 各项发出的命令，-1 = 帮助
    private static final int[] CODES = {6, 9, 56, 57, 73, 58, 61, 71, -1, 40};
    /**
     * LABELS and CODES are parallel arrays, and HELP must be the index whose code is -1; the help
     * branch runs before the array lookup, so -1 is never sent.
     */
    private static final int HELP = 8;

    private static final String HELP_TEXT =
        "方向键：移动地图\n*键或确认键：放大\n#键：缩小\n0键：快速搜索\n"
        + "1-9键：选择地图上编号的搜索结果\n左软键：主菜单\n右软键：当前地图的选项";

    private Command selectCommand = new Command("选择", Command.ITEM, 0);
    private Command backCommand = new Command("返回", Command.BACK, 0);
    private ResultListener listener;

    /**
     * @param fromMap 从地图打开时为 true；从帮助返回时为 false，此时仍选中“帮助”
     */
    public MainMenu(ResultListener listener, boolean fromMap) {
        super("主菜单", List.IMPLICIT);
        for (int i = 0; i < LABELS.length; i++) {
            append(LABELS[i], null);
        }
        if (!fromMap) {
            setSelectedIndex(HELP, true);
        }
        addCommand(selectCommand);
        addCommand(backCommand);
        setCommandListener(this);
        DeviceUtil.setListSelectCommand(this, selectCommand);
        this.listener = listener;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == selectCommand) {
            int index = getSelectedIndex();
            if (index == HELP) {
                listener.onResult(2, new BackForm("帮助", HELP_TEXT, listener));
            } else if (index >= 0) {
                listener.onResult(CODES[index], null);
            }
        } else if (c == backCommand) {
            // Back sends 17, the same code the query forms send on back.
            listener.onResult(17, null);
        }
    }
}
