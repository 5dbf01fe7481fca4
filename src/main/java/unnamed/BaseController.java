package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * 联网请求的基类：持有连接，解析应答并通知结果。
 * 应答体 = int 数据长度, 数据, ub2 记录数, 记录数 x { byte 标签, 记录 }；空应答体 = 无数据、无记录。
 */
public abstract class BaseController {

    public HttpUtility connection;

    /** 解析应答的数据部分（只含数据部分） */
    public abstract void parseResponse(DataReader reader) throws IOException;

    /** 请求结束（成功或失败，失败时 connection.lastError 非空）后调用 */
    public abstract void notifyResult();

    /** HttpUtility 收完应答后调用 */
    public final void finishSearch() {
        // If the connection already failed, nothing is parsed and DisplayItems keeps its old list,
        // but notifyResult still runs.
        if (connection.lastError == null) {
            try {
                byte[] body = connection.responseBody;
                byte[] payload = new byte[0];
                DataReader reader = null;
                // A null or empty body is treated as no data and no records. The parser then sees
                // an empty payload, and DisplayItems is replaced with an empty list.
                if (body != null && body.length > 0) {
                    reader = new DataReader(0, body);
                    int length = reader.readInt();
                    payload = new byte[length];
                    System.arraycopy(body, reader.pos, payload, 0, length);
                    reader.skip(length);
                }
                // The parser gets its own reader over the copied data, so it cannot read into the
                // record section that follows.
                parseResponse(new DataReader(0, payload));

                Vector records = new Vector();
                int count = reader == null ? 0 : reader.readUb2();
                for (int i = 0; i < count; i++) {
                    ReplyHandler record = createRecord(reader.readByte());
                    record.handle(reader, AppConfig2.getEncoding());
                    records.addElement(record);
                }
                DisplayItems.setItems(records);
            } catch (Exception e) {
                connection.lastError = e;
            }
        }
        notifyResult();
    }

    private static ReplyHandler createRecord(int tag) throws IOException {
        switch (tag) {
            case 1:
                return new StringItem();
            case 2:
                return new StringRecord();
            case 3:
                return new StringRecordAlt();
            case 4:
                return new SmsConfig();
            case 5:
                return new DateTime();
            case 6:
                return new ParsedEntry();
            default:
                throw new IOException("不识别的应答记录，tag=" + tag);
        }
    }
}
