/*
 * Confirmation alert asking whether to connect to a voice booking line. OK reports code 59 and
 * Cancel reports code 17 to the listener given at construction, both with no result object.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

// 进行航班查询的Alert
public final class FlightQueryAlert extends Alert implements CommandListener {
    private Command cancelCommand = new Command("取消", Command.CANCEL, 0);
    private Command okCommand = new Command("确定", Command.OK, 0);

    private ResultListener listener;
    
    public FlightQueryAlert(ResultListener listener) {
        super("航班预订提示", "将为您接通400语音航班查询预订专线，是否继续?", null, AlertType.INFO);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        
        this.listener = listener;
    }

    /**
     * Commands other than these two are ignored.
     */
    public void commandAction(Command c, Displayable d) {
        if(c == okCommand) {
            listener.onResult(59, null);
        } else if(c == cancelCommand) {
            listener.onResult(17, null);
        }
    }
}
