/*
 * Decodes server responses by reading through a byte array at the public cursor pos, which each
 * read advances. The primitive reads feed the string, record and place readers. The place readers
 * take MapItems from PoiPool and fill them, scaling coordinates by 1e-5.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;

/**
 * 服务器应答的读取器：数值均为大端；字符串 = ub2 字节数 + 该字符集的字节；
 * 点 = 两个 int，单位 1e-5 度（x 经度存入 MapItem.latitude，y 纬度存入 MapItem.longitude）。
 */
public final class DataReader {
    public byte[] data;

    public int pos;

    public DataReader(int pos, byte[] data) {
        this.pos = pos;
        this.data = data;
    }

    public final int remaining() {
        return data.length - pos;
    }

    public final void skip(int n) {
        pos += n;
    }

    /**
     * Returns the signed byte, so 0xFF reads as -1.
     */
    public final int readByte() {
        return data[pos++];
    }

    /**
     * The short cast keeps the sign: 0xFF,0xFE gives -2, while readUb2 on the same bytes gives
     * 65534.
     */
    public final int readShort() {
        int v = (short) (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
        pos += 2;
        return v;
    }

    public final int readUb2() {
        int v = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
        pos += 2;
        return v;
    }

    public final int readInt() {
        int v = ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16)
                | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
        pos += 4;
        return v;
    }

    public final String readString(String cs) throws IOException {
        int n = readUb2();
        // Only the string length is checked against the array, so a bad length raises EOFException
        // before any decoding.
        if (n > remaining()) {
            throw new EOFException("字符串长度超出数据范围：" + n);
        }
        String s = decodeString(data, cs, pos, n);
        pos += n;
        return s;
    }

    /** ub2 个数 n，随后 n 个 int：[1] 结构号，[3]/[4] 基准点 x/y */
    public final int[] readIntRecord() {
        int n = readUb2();
        // The array always has at least five slots, so callers can read indices 3 and 4 even when
        // fewer ints were sent; slots not sent stay 0.
        int[] values = new int[n < 5 ? 5 : n];
        for (int i = 0; i < n; i++) {
            values[i] = readInt();
        }
        return values;
    }

    /** int dx, int dy：相对基准点的位置 */
    public final MapItem readPlace(int bx, int by) {
        // The item comes from PoiPool's empty stack, so it is pooled storage that goes back
        // through recycleEmptyPoi.
        MapItem item = PoiPool.obtainEmptyPoi();
        // Example: base 11639000 plus offset 1000 gives 11640000, stored as 116.4.
        item.latitude = (bx + readInt()) / 100000f;
        item.longitude = (by + readInt()) / 100000f;
        return item;
    }

    /** 名称，int dx，int dy */
    public final MapItem readNamedPlace(int bx, int by, String cs) throws IOException {
        String name = readString(cs);
        MapItem item = PoiPool.obtainNamedPoi();
        item.setName(name);
        item.latitude = (bx + readInt()) / 100000f;
        item.longitude = (by + readInt()) / 100000f;
        return item;
    }

    /** 名称，地址，byte 类型，电话（空串表示没有），int x，int y（绝对坐标） */
    public final MapItem readFullPlace(String cs) throws IOException {
        String name = readString(cs);
        String title = readString(cs);
        int kind = readByte();
        String phone = readString(cs);
        MapItem item = PoiPool.obtainPoi();
        item.setName(name);
        item.setTitle(title);
        item.setKind(kind);
        item.category = phone.length() == 0 ? null : phone;
        item.latitude = readInt() / 100000f;
        item.longitude = readInt() / 100000f;
        return item;
    }

    /**
     * UTFDataFormatException is an IOException, so callers that declare IOException also cover an
     * unknown charset.
     */
    public static String decodeString(byte[] bytes, String cs, int off, int len) throws UTFDataFormatException {
        try {
            return new String(bytes, off, len, cs);
        } catch (UnsupportedEncodingException e) {
            throw new UTFDataFormatException("不支持的字符集：" + cs);
        }
    }
}
