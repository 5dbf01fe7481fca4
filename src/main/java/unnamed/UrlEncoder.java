/*
 * Percent-encodes a string: characters below 0x80 are copied unchanged, and each run of other
 * characters is converted to bytes in the given charset and written as %XX with uppercase hex.
 * ASCII characters such as space or & stay as they are.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * URL编码：ASCII字符保留，其他字符按字符集转成%XX。
 */
public final class UrlEncoder {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private UrlEncoder() {
    }

    public static String encode(String text, String charset) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer(text.length() * 3);
        int length = text.length();
        int i = 0;
        while (i < length) {
            char c = text.charAt(i);
            if (c < 0x80) {
                sb.append(c);
                i++;
                continue;
            }
            // 连续的非ASCII字符一起编码
            int start = i;
            // Encoding the whole run at once keeps surrogate pairs together for the charset
            // conversion.
            while (i < length && text.charAt(i) >= 0x80) {
                i++;
            }
            byte[] bytes = text.substring(start, i).getBytes(charset);
            for (int j = 0; j < bytes.length; j++) {
                // The shift and 0x0F mask handle negative bytes; for example, byte 0xE4 becomes
                // %E4.
                sb.append('%').append(HEX[(bytes[j] >> 4) & 0x0F]).append(HEX[bytes[j] & 0x0F]);
            }
        }
        return sb.toString();
    }
}
