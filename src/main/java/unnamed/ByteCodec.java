/*
 * Scrambles and unscrambles byte arrays: each byte goes through a nibble-swap-and-invert map, and
 * the array is rotated by one position. decrypt undoes the rotation and applies the same map
 * again. Both return new arrays and reject null.
 */
package unnamed;

/**
 * 简单的字节加解密：交换高低半字节、取反，并循环移动一位。
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static byte[] encrypt(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("data不能为null!");
        }
        int n = data.length;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            // Example with 0x12,0x34: they map to 0xDE,0xBC, and each moves one slot later, giving
            // 0xBC,0xDE; an empty array skips the loop, so the modulus never divides by zero.
            out[(i + 1) % n] = map(data[i]);
        }
        return out;
    }

    public static byte[] decrypt(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("data不能为null!");
        }
        int n = data.length;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = map(data[(i + 1) % n]);
        }
        return out;
    }

    /** 交换半字节并取反，自身互逆 */
    private static byte map(byte value) {
        int b = value & 0xFF;
        return (byte) ~(((b << 4) | (b >>> 4)) & 0xFF);
    }
}
