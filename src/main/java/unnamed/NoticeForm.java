/*
 * Shows a one-time prompt form with two fixed messages and a single checkbox, and reports the
 * user's answer to a ResultListener. The form is its own CommandListener: the confirm command
 * passes code 67 with the checkbox state, and the cancel command passes code 68 with no argument.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 一次性提示框。
 */
public final class NoticeForm extends Form
    implements CommandListener {

    private Command okCommand = new Command("确定", Command.ITEM, 0);
    private Command cancelCommand = new Command("取消", Command.BACK, 1);
    private ChoiceGroup choice;
    private ResultListener listener;
    private static final String[] messages = {
        "\n  您的手机是Symbian智能手机，您可以访问下面地址下载本软件更加智能化的版本。" +
        "http://wap.example。\n",
        "\n 是否继续使用本软件？"
    };
    public static final String[] OPTIONS = {
        "不再显示本提示(选折输入框的内容)"
    };

    public NoticeForm(ResultListener listener) {
        super("提示");
        this.listener = listener;
        // A MULTIPLE group renders OPTIONS as an independent checkbox; its only entry is index 0,
        // which commandAction reads.
        this.choice = new ChoiceGroup("", Choice.MULTIPLE, OPTIONS, null);

        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
        this.append(messages[0]);
        this.append(messages[1]);
        this.append("\n  ");
        this.append(choice);
    }

    /**
     * Commands other than the two registered ones are ignored.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            this.listener.onResult(67,
                                   new Boolean(this.choice.isSelected(0)));
        } else if (c == cancelCommand) {
            this.listener.onResult(68, null);
        }
    }
}
