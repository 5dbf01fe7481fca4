/*
 * Holds SMS billing settings read from a server reply record and can save and restore them as
 * bytes. handle reads the fields in a fixed order, and toBytes writes that same order. fromBytes
 * feeds saved bytes back through handle with UTF-8, so the two sequences must stay in step: adding
 * or reordering a field in one but not the other misreads every later field. Until a reply is
 * handled, the fields keep their defaults: enabled, pickValue -1, symbol "LH" and empty strings.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 短信计费（SP）配置，服务器应答记录 4。
 * 布局（大端；string = ub2 字节数 + 字节，应答里用 getEncoding()，toBytes/fromBytes 用 UTF-8）：
 *   byte enabled（1 按天试用，0 按次试用）, int pickValue（试用天数/次数，-1 永久免费）,
 *   int limit（包月上限，分；0 与各方式单价全为 0 表示免费）, int totalFee（应缴总额，分）,
 *   int typeCode, int level, string symbol（短信指令前缀）,
 *   2 x { string number（短信正文前缀）, string code（发送目标号码） }   通道 0 移动，1 联通,
 *   3 x { int price（每条单价，分）, short count（须发条数）, string text（提示） }   方式 0 移动，1 联通，2 其他
 */
public final class SmsConfig extends ReplyHandler {
    public boolean enabled = true;

    public int pickValue = -1;

    public int limit;

    public int totalFee;

    public int typeCode = getDefaultTypeCode();

    public int level = getDefaultMode();

    public String symbol = "LH";

    /**
     * Indexed by channel slot 0 or 1; getNumber and getCode with any other slot throw
     * ArrayIndexOutOfBoundsException.
     */
    private String[] numbers = { "", "" };

    private String[] codes = { "", "" };

    /**
     * Indexed by mode 0 to 2; getLimit(mode) reads from this array, not from the limit field.
     */
    private int[] prices = new int[3];

    /**
     * Returned by getWeight(mode).
     */
    private int[] counts = new int[3];

    private String[] texts = { "", "", "" };

    public SmsConfig() {
    }

    public static int getDefaultTypeCode() {
        return 1;
    }

    public static int getDefaultMode() {
        return 0;
    }

    public final String getNumber(int slot) {
        return numbers[slot];
    }

    public final String getCode(int slot) {
        return codes[slot];
    }

    public final int getLimit(int mode) {
        return prices[mode];
    }

    public final String getText(int mode) {
        return texts[mode];
    }

    public final int getWeight(int mode) {
        return counts[mode];
    }

    public final void handle(DataReader r, String cs) throws IOException {
        // Any nonzero byte counts as true, while toBytes writes back only 1 or 0.
        enabled = r.readByte() != 0;
        pickValue = r.readInt();
        limit = r.readInt();
        totalFee = r.readInt();
        typeCode = r.readInt();
        level = r.readInt();
        symbol = r.readString(cs);
        for (int i = 0; i < 2; i++) {
            numbers[i] = r.readString(cs);
            codes[i] = r.readString(cs);
        }
        for (int i = 0; i < 3; i++) {
            prices[i] = r.readInt();
            // The short is widened to int and keeps its sign.
            counts[i] = r.readShort();
            texts[i] = r.readString(cs);
        }
    }

    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(enabled ? 1 : 0);
        out.writeInt(pickValue);
        out.writeInt(limit);
        out.writeInt(totalFee);
        out.writeInt(typeCode);
        out.writeInt(level);
        writeString(out, symbol);
        for (int i = 0; i < 2; i++) {
            writeString(out, numbers[i]);
            writeString(out, codes[i]);
        }
        for (int i = 0; i < 3; i++) {
            out.writeInt(prices[i]);
            out.writeShort(counts[i]);
            writeString(out, texts[i]);
        }
        out.flush();
        return bytes.toByteArray();
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        // A 16-bit count of UTF-8 bytes, not characters, matching the layout's ub2 length prefix.
        out.writeShort(b.length);
        out.write(b);
    }

    public static SmsConfig fromBytes(byte[] bytes) throws IOException {
        SmsConfig config = new SmsConfig();
        // UTF-8 matches writeString here, whereas handle takes the reply's own charset when fed
        // from the network.
        config.handle(new DataReader(0, bytes), "UTF-8");
        return config;
    }
}
