/*
 * Background thread that sends one SMS only after the progress dialog has become the current
 * screen, so the send runs behind a visible wait screen; the outcome is reported to the SmsSender
 * passed as callback.
 */
package unnamed;

import com.mirora.map.MainMIDlet;

public final class SmsSendThread extends Thread {
   public String phone;
   public String content;
   public SmsSender sender;
   public ProgressBarCanvas dialog;

   public SmsSendThread(SmsSender owner, String phone, String content, SmsSender sender, ProgressBarCanvas dialog) {
      this.phone = phone;
      this.content = content;
      this.sender = sender;
      this.dialog = dialog;
   }

   public final void run() {
      // wait until the progress dialog is on screen before sending
      while(MainMIDlet.getCurrentScreen() != this.dialog) {
         MainMIDlet.sleep(50L);
      }

      // An extra 100 ms pause once the dialog is current, before the send starts.
      MainMIDlet.sleep(100L);
      SmsUtil.sendSms(this.phone, this.content, this.sender);
   }
}
