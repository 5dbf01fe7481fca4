/*
 * Records one phone call: a copied MapItem, a type, a flag and the call time, which format renders
 * as text in a long or a short layout.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * 一次拨打电话的记录：拨打的POI（普通电话）或只有时间（服务电话）。
 */
public final class HistoryRecord {
    public int type;
    public int flag;
    public MapItem point;
    public long timestamp;

    public HistoryRecord() {
    }

    /**
     * @param item 拨打的POI，复制一份保存（调用者会回收它）
     */
    public HistoryRecord(MapItem item) {
        // Fills a new MapItem from the argument through copyFrom plus explicit kind and category,
        // with a null name stored as an empty string.
        point = new MapItem();
        String name = item.getName();
        point.setName(name == null ? "" : name);
        point.copyFrom(item);
        point.setKind(item.kind);
        point.setCategory(item.category);
    }

    /** 记下拨打时间 */
    public final void prepare() {
        // format reads this value, so prepare must run first or the record formats a timestamp of
        // 0.
        timestamp = System.currentTimeMillis();
    }

    /**
     * @param date 复用的日期对象
     * @param calendar 复用的日历对象
     * @param full true：type_名称_X_Y_类型_号码_年-月-日-时:分:秒_flag；false：_年(两位)-月-日-时:分-flag
     */
    public final String format(Date date, Calendar calendar, boolean full) {
        // The Date and Calendar passed in are reused, so formatting creates no new date objects;
        // their previous contents are overwritten.
        date.setTime(timestamp);
        calendar.setTime(date);
        StringBuffer sb = new StringBuffer(80);
        if (full) {
            sb.append(type).append('_').append(point.getName()).append('_')
              .append(point.latitude).append('_').append(point.longitude).append('_')
              .append(point.kind).append('_').append(point.category).append('_')
              .append(calendar.get(Calendar.YEAR));
        } else {
            // The short form keeps only the year modulo 100 and leaves out type, point and
            // seconds.
            sb.append('_').append(calendar.get(Calendar.YEAR) % 100);
        }
        // MONTH is zero-based, hence the +1; no field is zero-padded, so five past nine prints as
        // 9:5.
        sb.append('-').append(calendar.get(Calendar.MONTH) + 1)
          .append('-').append(calendar.get(Calendar.DATE))
          .append('-').append(calendar.get(Calendar.HOUR_OF_DAY))
          .append(':').append(calendar.get(Calendar.MINUTE));
        if (full) {
            sb.append(':').append(calendar.get(Calendar.SECOND)).append('_');
        } else {
            sb.append('-');
        }
        sb.append(flag);
        return sb.toString();
    }
}
