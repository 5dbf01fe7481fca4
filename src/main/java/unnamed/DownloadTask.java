/*
 * Upgrade prompt that shows the download url with two commands. The passed listener handles both
 * and must tell them apart by type or label, since no references are kept.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

/**
 * 发现新版本时的升级提示：确定（OK）去下载，取消（CANCEL）继续使用。
 */
public final class DownloadTask extends Form {

    public DownloadTask(String url, CommandListener listener) {
        super("软件升级");
        append("发现新版本，是否现在下载升级？\n" + url);
        addCommand(new Command("下载", Command.OK, 0));
        addCommand(new Command("取消", Command.CANCEL, 1));
        setCommandListener(listener);
    }
}
