/*
 * Shows a message form titled "提示" with a confirm command and, when showExit is set, an exit
 * command; the given listener receives both commands.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ConfirmForm extends Form {
   /**
    * Type 8 is Command.ITEM and type 7 is Command.EXIT, which is how TrialController tells the
    * exit button from the confirm button.
    */
   private Command okCommand = new Command("确认", 8, 0);
   private Command exitCommand = new Command("退出", 7, 0);

   public ConfirmForm(String message, CommandListener listener, boolean showExit) {
      super("提示");
      this.append(message);
      this.addCommand(this.okCommand);
      if(showExit) {
         this.addCommand(this.exitCommand);
      }

      this.setCommandListener(listener);
   }
}
