/*
 * Runs the start-up trial and SMS payment check, then tells the navigator the next step through
 * result code 66 or 40. checkTrial uses the stored SmsPayment config to do one of four things:
 * contact the server, show a trial notice, ask for an SMS payment, or report 66 at once. Server
 * replies come back through notifyResult, and SMS outcomes come back through onEvent and
 * handleError. Each confirm form sets the static state, and commandAction reads that state to pick
 * the next step. setEventSink must be called first, because results are reported through the sink.
 */
package unnamed;

import com.mirora.map.MainMIDlet;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class TrialController extends BaseController implements TaskListener, CommandListener {
   /**
    * Created when the class loads, so the constructor's record loading runs once, before any
    * static method is used.
    */
   private static final TrialController instance = new TrialController();
   private int waitSeconds = 60;
   private ProgressBarCanvas waitDialog;
   private ResultListener eventSink;
   // what the confirm command does: 0 check again, 1 send the SMS, 2/3 go on, 4/5 leave
   private static int state;
   /**
    * Cleared when checkTrial finds no stored config, which makes notifyResult save the server time
    * as the first one.
    */
   private boolean initialized = true;

   private TrialController() {
      loadSP();
      MainMIDlet.loadLastEnd();
      MainMIDlet.loadLastStart();
   }

   public static void setEventSink(ResultListener navigator) {
      instance.eventSink = navigator;
   }

   private static void loadSP() {
      byte[] data;
      // Record 9 holds the encrypted payment data. An empty record leaves SmsPayment unloaded, and
      // a parse failure is only logged.
      if((data = RmsStore.loadRecord(9)).length > 0) {
         byte[] decoded = ByteCodec.decrypt(data);

         try {
            SmsPayment.load(decoded);
         } catch (IOException e) {
            Log.debug("SPController.loadSP()", e);
         }
      }

   }

   public static void checkTrial() {
      SmsConfig config;
      if((config = SmsPayment.getConfig()) == null) {
         instance.showWaitDialog();
         sendStartRequest();
         instance.initialized = false;
         return;
      } else if(!SmsPayment.isFree()) {
         if(SmsPayment.hasRemaining()) {
            if(config.enabled) {
               instance.showWaitDialog();
               sendStartRequest();
            } else {
               // Offline trial: one use is consumed and the form has no exit button, so confirm in
               // state 3 continues with 66.
               state = 3;
               String message = buildTrialMessage();
               MainMIDlet.setScreen(new ConfirmForm(message, instance, false));
            }

            return;
         }

         if(!SmsPayment.isSmsExhausted()) {
            state = 1;
            // Fees are stored in hundredths, so a totalFee of 500 is shown as 5.0.
            MainMIDlet.setScreen(new ConfirmForm(new StringBuffer("为正常使用本软件，您共须缴费").append(config.totalFee / 100.0F).append("元,您还须通过短信渠道发送短信").append(SmsPayment.getRemainingCount()).append("条。每条短信收费").append(SmsPayment.getUnitPrice() / 100.0F).append("元。").toString(), instance, true));
            return;
         }
      }

      instance.eventSink.onResult(66, null);
   }

   private static String buildTrialMessage() {
      // A use is consumed before the count is read, so with one use left the text says that none
      // remain.
      SmsPayment.consume();
      int remaining;
      return (remaining = SmsPayment.getRemaining()) == 0?"已过试用次数，下次进入程序请交费!":"您还可试用本软件" + remaining + "次!";
   }

   private static void sendStartRequest() {
      // Replaces the inherited connection with a new search and passes this controller as the
      // listener for the request.
      instance.connection = SearchManager.startSearch();
      Hashtable params = new Hashtable(5);
      ServerKeys.create();
      params.put("at", ServerKeys.getTag());
      AppConfig2.fillParams(params, true);
      params.put("v", "8");
      instance.connection.submitRequest(params, instance, false);
   }

   private static void processPending() {
      Vector items = DisplayItems.getItems();

      // The count is fixed at entry and element 0 is removed on every pass, so exactly the items
      // present at entry are handled, in order. Items of other types are discarded.
      for(int count = items.size(); 0 < count; --count) {
         ReplyHandler item;
         String text;
         if((item = (ReplyHandler)items.elementAt(0)) instanceof StringItem) {
            text = ((StringItem)item).text;
            MainMIDlet.saveLastStart(text);
         } else if(item instanceof StringRecord) {
            text = ((StringRecord)item).text;
            MainMIDlet.saveLastEnd(text);
         } else if(item instanceof SmsConfig) {
            SmsConfig config = (SmsConfig)item;
            SmsPayment.setConfig(config);
         } else if(item instanceof DateTime) {
            DateTime settings = (DateTime)item;
            AppConfig2.setSettings(settings);
         }

         items.removeElementAt(0);
      }

   }

   public final void notifyResult() {
      if(this.checkNetwork()) {
         processPending();
         if(SmsPayment.getConfig() == null) {
            instance.eventSink.onResult(66, null);
         } else {
            DateTime serverTime = AppConfig2.getSettings();
            // The server time is saved as the starting point only on a first run, when no config
            // was stored.
            if(!this.initialized) {
               SmsPayment.setFirstServerTime(serverTime);
            }

            if(SmsPayment.isFree()) {
               instance.delayedRetry();
            } else {
               ConfirmForm form;
               String smsText;
               // True means trial time is left: the form shows the days remaining (enabled config)
               // or consumes an offline use, and confirm then continues. False asks for the SMS
               // payment and offers an exit button.
               if(SmsPayment.updateRemaining(serverTime)) {
                  state = 3;
                  String message = null;
                  if(SmsPayment.getConfig().enabled) {
                     message = "您还可试用本软件" + SmsPayment.getRemaining() + "天!";
                  } else {
                     message = buildTrialMessage();
                  }

                  MainMIDlet.setScreen(form = new ConfirmForm(message, this, false));
               } else {
                  state = 1;
                  smsText = SmsPayment.getSmsNumber();
                  MainMIDlet.setScreen(form = new ConfirmForm(smsText, this, true));
               }
            }

         }
      }
   }

   /**
    * Reports 66 from a new thread after a one-second pause.
    */
   private void delayedRetry() {
      (new Thread() {
         public final void run() {
            MainMIDlet.sleep(1000L);
            getEventSink(TrialController.this).onResult(66, null);
         }
      }).start();
   }

   private boolean checkNetwork() {
      String message;
      HttpUtility current;
      // An error stored on the current connection puts up a retry form (state 0), but the locked
      // block below still runs and closes the wait dialog.
      Exception error = (current = SearchManager.getCurrent()) == null?null:current.lastError;
      boolean ok = true;
      ConfirmForm form;
      if(error != null) {
         ok = false;
         state = 0;
         message = null;
         if(error instanceof SecurityException) {
            message = "程序需要联网，请允许连接网络！";
         } else {
            message = "网络忙，请稍后重试！";
            Log.debug("SP.checkBeforeFinishSearch", error);
         }

         MainMIDlet.setScreen(form = new ConfirmForm(message, this, true));
      }

      // Under the search lock, a search that is still running makes the result false; otherwise
      // network access is switched off.
      synchronized(SearchManager.getLock()) {
         this.dismissWait();
         if(SearchManager.isSearching()) {
            ok = false;
         } else {
            SearchManager.disableNetwork();
         }
      }

      if(ok) {
         AppConfig2.disablePhone();
         AppConfig2.disableSim();
      }

      return ok;
   }

   public final void parseResponse(DataReader reader) throws IOException {
   }

   public final void onEvent(Message message) {
      switch(message.type) {
      // 201 reports 40; 202 cancels the search and offers a retry; 500 is an SMS send outcome.
      case 201:
         this.eventSink.onResult(40, null);
         break;
      case 202:
         SearchManager.cancelSearch();
         Object lock = SearchManager.getLock();
         synchronized(lock) {
            this.dismissWait();
            state = 0;
            ConfirmForm form;
            MainMIDlet.setScreen(form = new ConfirmForm("网络忙，请重试！", this, true));
            break;
         }
      case 500:
         this.handleError(message);
      }

   }

   private void handleError(Message message) {
      switch(message.arg) {
      // 501: if all SMS are already sent, confirm continues (state 2); otherwise confirm sends
      // again (state 1).
      case 501:
         this.dismissWait();
         ConfirmForm form = null;
         if(SmsPayment.isSmsExhausted()) {
            form = new ConfirmForm(SmsPayment.getStatusText(), this, false);
            state = 2;
         } else {
            form = new ConfirmForm(SmsPayment.getStatusText(), this, true);
            state = 1;
         }

         MainMIDlet.setScreen(form);
         return;
      case 502:
         this.dismissWait();
         // 502: the form has no exit button, and confirm in state 5 reports 40.
         ConfirmForm registerForm = new ConfirmForm("为正常使用本软件，必须发送短信注册！如果您的手机无法正常发送短信，请尝试将本程序发送短信的权限设置为允许!", this, false);
         state = 5;
         MainMIDlet.setScreen(registerForm);
         return;
      case 503:
         this.dismissWait();
         ConfirmForm failedForm = new ConfirmForm("发送短信失败，可能信号不好，请稍后再试！", this, true);
         state = 1;
         MainMIDlet.setScreen(failedForm);
         return;
      default:
         throw new IllegalArgumentException("错误的ihint=" + message.arg + " for ID_SEND_SMS");
      }
   }

   private void dismissWait() {
      if(this.waitDialog != null) {
         this.waitDialog.cancel();
         this.waitDialog = null;
      }

   }

   private void showWaitDialog() {
      this.waitDialog = new ProgressBarCanvas("提示", "正在注册，请稍候!", this.waitSeconds, "退出", this);
      this.waitDialog.start2();
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Type 7 is Command.EXIT, the exit button that ConfirmForm adds; other commands are the
      // confirm button, which is handled by state.
      if(command.getCommandType() == 7) {
         this.eventSink.onResult(40, null);
      } else {
         switch(state) {
         case 0:
            checkTrial();
            break;
         case 1:
            // Starts the SMS payment with this controller as listener.
            SmsPayment.ping2(this);
            break;
         case 2:
         case 3:
            this.eventSink.onResult(66, null);
            break;
         case 4:
         case 5:
            this.eventSink.onResult(40, null);
         }
      }

   }

   /**
    * Static accessor that the delayed-retry thread uses to reach the sink.
    */
   public static ResultListener getEventSink(TrialController controller) {
      return controller.eventSink;
   }
}
