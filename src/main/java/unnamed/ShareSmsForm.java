/*
 * Shows a form for recommending the app by SMS. It holds a phone number field and a fixed,
 * uneditable message that ends with a download link carrying a referral parameter. The send
 * command validates the number and passes it and the text to an SmsSender, with this form as the
 * TaskListener; onEvent then handles the send result. Going back, by command or by result 502,
 * reports code 17 with null data to the listener given at construction.
 */
package unnamed;

import com.mirora.map.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// 发送推荐短信
public final class ShareSmsForm extends Form implements CommandListener, TaskListener {

    private TextField phoneField;
    private TextField recommendField;
    private ResultListener listener;

    private Command sendCommand = new Command("发送", Command.OK, 0);
    private Command backCommand = new Command("返回", Command.EXIT, 1);

    public ShareSmsForm(ResultListener listener) {
        super("向朋友推荐老虎地图");
        this.phoneField = new TextField("朋友手机号码：", "", 20, TextField.PHONENUMBER);

        // The referral parameter is built once here, so the message stays the same for the life of
        // the form.
        String reference = buildReferralParam();
        this.recommendField = new TextField("推荐内容", "我发现一很不错的软件“老虎地图”,可手机看地图,美食、娱乐、公交,一搜即有,挺好用,你也试试。下载链接 wap.mapsite.example/xz?" + reference,
                1000, TextField.ANY | TextField.UNEDITABLE);

        append(phoneField);
        append(recommendField);

        addCommand(sendCommand);
        addCommand(backCommand);
        setCommandListener(this);

        this.listener = listener;
    }

    // 下载链接参数: r=客户端ID_类型_级别
    private static String buildReferralParam() {
        String typeCode = null;
        String mode = null;
        // Uses the configured payment type and level when present, otherwise the defaults, so the
        // parameter always has three underscore-separated parts.
        if (SmsPayment.isConfigured()) {
            SmsConfig config = SmsPayment.getConfig();
            typeCode = String.valueOf(config.typeCode);
            mode = String.valueOf(config.level);

        } else {
            typeCode = String.valueOf(SmsConfig.getDefaultTypeCode());
            mode = String.valueOf(SmsConfig.getDefaultMode());
        }
        return "r=" + AppConfig2.getClientId() + "_" + typeCode + "_" + mode;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == sendCommand) {
            // 发送推荐短信
            String phoneNumber = phoneField.getString().trim();
            // The message is read back from the field, trimmed and sent only when validateInput
            // accepts the number.
            if (PlaceQueryForm.validateInput(phoneNumber, 7, "对方号码")) {
                String text = recommendField.getString().trim();
                new SmsSender().send(phoneNumber, text, this);
            }
        } else if (c == backCommand) {
            listener.onResult(17, null);
        }
    }

    public void onEvent(Message message) {
        // Messages of other types are ignored. Args 501 and 503 show a success or failure alert
        // and stay on the form, 502 returns to the caller, and any other arg throws.
        if (message.type == 500) {
            switch (message.arg) {
                case 501:
                    Log.showAlert("短信发送完成", this);
                    break;
                case 502:
                    listener.onResult(17, null);
                    break;
                case 503:
                    Log.showAlert("发送短信失败，可能信号不好，请稍后再试！", this);
                    break;
                default:
                    throw new IllegalArgumentException("不支持的ihint for ID_SEND_SMS！");
            }
        }
    }


}
