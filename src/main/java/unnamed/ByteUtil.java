/*
 * Converts between ints and big-endian bytes, most significant first, masking each byte with 0xFF
 * so sign bits don't spread.
 */
package unnamed;

/**
 * 整数与字节的大端转换。
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /**
     * @param b0 最高字节
     */
    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return ((b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
    }

    public static byte[] intToBytes(int value) {
        return new byte[] {
            (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value
        };
    }

    /**
     * 读取从offset开始的length个字节（大端，最多4个）
     */
    public static int readUnsignedBigEndian(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            // Each step shifts the value left one byte, so 0x01,0x02 gives 0x0102 = 258; length 0
            // returns 0, and with length 4 a first byte of 0x80 or more yields a negative int.
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
