/*
 * Holds a calendar date and time as six public int fields, filled either by the constructor or by
 * handle, which decodes them from a reply stream. daysBetween compares two such values by turning
 * each into epoch milliseconds through Calendar and dividing the difference by the length of a
 * day.
 */
package unnamed;

import java.util.Calendar;

/**
 * 时间
 */
public final class DateTime extends ReplyHandler {

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public DateTime() {
    }

    public DateTime(int y, int m, int d, int h, int min, int s) {
        year = y;
        month = m;
        day = d;
        hour = h;
        minute = min;
        second = s;
    }

    /**
     * Reads a two-byte year, then one byte each for month, day, hour, minute and second; the
     * stream must carry them in exactly this order.
     */
    public final void handle(DataReader br, String path) {
        int y = br.readShort();
        int m = br.readByte();
        int d = br.readByte();
        int h = br.readByte();
        int min = br.readByte();
        int s = br.readByte();

        year = y;
        month = m;
        day = d;
        hour = h;
        minute = min;
        second = s;
    }

    /**
     * 本时间与指定时间相差多少天。如果本时间比指定时间晚，返回正整数；如果本时间
     * 比指定时间早，返回负整数。
     * @param dt 这里需要保证dt有效，不能为null
     * @return 相差的天数
     */
    public final int daysBetween(DateTime dt) {
        Calendar nowClnd = Calendar.getInstance();
        nowClnd.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so the stored one-based month is shifted down by one.
        nowClnd.set(Calendar.MONTH, month - 1);
        nowClnd.set(Calendar.DAY_OF_MONTH, day);
        nowClnd.set(Calendar.HOUR, hour);

        nowClnd.set(Calendar.MINUTE, minute);
        nowClnd.set(Calendar.SECOND, second);
        // Both calendars clear milliseconds so leftover time from getInstance cannot skew the
        // difference.
        nowClnd.set(Calendar.MILLISECOND, 0);

        Calendar pastClnd = Calendar.getInstance();
        pastClnd.set(Calendar.YEAR, dt.year);
        pastClnd.set(Calendar.MONTH, dt.month - 1);
        pastClnd.set(Calendar.DAY_OF_MONTH, dt.day);
        pastClnd.set(Calendar.HOUR, dt.hour);
        pastClnd.set(Calendar.MINUTE, dt.minute);
        pastClnd.set(Calendar.SECOND, dt.second);
        pastClnd.set(Calendar.MILLISECOND, 0);

        long a = nowClnd.getTime().getTime();
        long b = pastClnd.getTime().getTime();

        // Integer division truncates toward zero, so only whole days count: 216,000,000 ms (2.5
        // days) gives 2, and -216,000,000 ms gives -2.
        int within = (int) ((a - b) / (1000 * 60 * 60 * 24));
        return within;
    }
}
