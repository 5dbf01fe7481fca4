/*
 * Sends an SMS in the background behind a 60-second progress dialog and reports the outcome to the
 * caller's listener as a type-500 message. send() stores the listener, starts the dialog and then
 * starts SmsSendThread; the dialog and the send both call back into onEvent, which closes the
 * dialog and forwards the result.
 */
package unnamed;

public final class SmsSender implements TaskListener {
   private TaskListener listener;
   private ProgressBarCanvas waitDialog;
   /**
    * Set when the dialog reports type 202, so that a send result arriving afterwards is dropped.
    */
   private boolean cancelled = false;

   public final void send(String phone, String content, TaskListener listener) {
      if(listener == null) {
         throw new NullPointerException("SMSSendWithProgress.send().lsr不能为null");
      } else {
         this.listener = listener;
         // Reset here so that a cancel on an earlier send does not drop this send's result.
         this.cancelled = false;
         this.waitDialog = new ProgressBarCanvas("提示", "正在发送短信，请稍候!等待时间视当前信号而定！", 60L, null, this);
         this.waitDialog.start2();
         SmsSendThread thread;
         (thread = new SmsSendThread(this, phone, content, this, this.waitDialog)).start();
      }
   }

   public final void onEvent(Message message) {
      switch(message.type) {
      case 202:
         this.cancelled = true;
         this.dismissDialog();
         // A cancel is reported to the listener as arg 501, one of the same codes that
         // notifyResult passes through.
         Message result = new Message(500, 501, null);
         if(this.listener != null) {
            this.listener.onEvent(result);
         }
         break;
      case 500:
         if(!this.cancelled) {
            this.dismissDialog();
            this.notifyResult(message);
         }
      }

   }

   private void notifyResult(Message message) {
      if(message.type != 500) {
         throw new IllegalStateException("SMSSendWithProgress.notifySendSMS().Message的ID不合法！");
      } else {
         int hint;
         switch(hint = message.arg) {
         case 501:
         case 502:
         case 503:
            if(this.listener != null) {
               this.listener.onEvent(message);
            }

            return;
         default:
            throw new IllegalArgumentException("不识别的ihint=" + hint);
         }
      }
   }

   private void dismissDialog() {
      if(this.waitDialog != null) {
         this.waitDialog.cancel();
         this.waitDialog = null;
      }

   }
}
