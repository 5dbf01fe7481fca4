/*
 * Decodes an LZW stream of 12-bit codes into bytes. decompressBytes feeds the array from off
 * onward to decompress, which resets the shared static state, reads codes with readCode and
 * expands each with emitChain while growing the dictionary. Codes below 256 stand for single
 * bytes, and each later code is a prefix code plus one suffix byte. All state is held in static
 * fields, so every call overwrites the previous call's dictionary, stack and streams.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能：LZW解压缩相关方法
 */
public final class LzwDecompressor {
    public static OutputStream output;

    /** 上一次读取时留下的低4位*/
    public static int pendingNibble;

    /** 为true时表示已有留下的半个字节*/
    public static boolean nibbleFlag;

    public static int[] decodeStack;

    /** 解码栈的栈顶索引*/
    public static int stackTop;

    /** 字典起始的256个是以ascii码为唯一影射的*/
    public static DictionaryEntry[] dictionary;

    public static InputStream input;

    /**
     * 将byt的低4位异或到高4位，低四位保持不变，返回结果的低8位
     * @param byt 要转换的字节
     * @return int 转换后的字节
     */
    private static int transformByte(int byt) {
        /*
         * 移位操作<<24>>>24后的高3个字节全部被清零，即只保留结果的低8位。
         */
        int ret = (byt ^ (byt << 4) & 0x000000FF) << 24 >>> 24;
        // & binds tighter than ^, so the low nibble is shifted up and XORed into the high nibble;
        // e.g. 0x3A gives 0x3A ^ 0xA0 = 0x9A.
        return ret;
    }

    /**
     * 将编码对应的字节序列写入输出流
     * @param code_p 要展开的编码
     * @throws IOException 
     */
    private static void emitChain(int code_p) throws IOException {
        stackTop = -1;
        // 沿前缀编码回溯，直到单字节编码
        while (code_p >= 256) {
            // Walking the prefixes yields the bytes last to first, so they are stacked and written
            // in reverse; afterwards decodeStack[stackTop] holds the string's first byte.
            decodeStack[++stackTop] = dictionary[code_p].suffix;
            code_p = dictionary[code_p].prefix;
        }
        // 最后一个字符压入栈中，这里的编码对应于一个字符
        decodeStack[++stackTop] = code_p;

        for (int i = stackTop; i >= 0; i--) {
            output.write(decodeStack[i]);
        }
    }

    private static int readCode() throws IOException {
        int first;
        int second;

        // 从输入流中读取第一个字节
        first = input.read();
        
        // 当读取最后一个字节时返回-1表示结束
        if (first == -1) {
            return -1;
        }

        int encode_p;

        // Two codes share three bytes: a call with no saved nibble takes 8 bits plus the high
        // nibble of the next byte and saves the low nibble, and the following call prepends that
        // nibble to one new byte; transformed bytes 0x12 0x34 0x56 give 0x123 then 0x456.
        if (nibbleFlag) {
            encode_p = (pendingNibble << 8) + transformByte(first);
        } else {
            if ((second = input.read()) == -1) {
                return -1;
            }

            second = transformByte(second);
            int code = 0;

            // 12位编码的高8位来自第一个读取的字节
            code = code + transformByte(first);

            // 添加第二个字节的高4位
            code = (code << 4) + (second >> 4);

            // 第二个字节的低4位留给下一个编码
            pendingNibble = (second & 0x0F);

            encode_p = code;
        }

        nibbleFlag = !nibbleFlag;
        return encode_p;
    }

    private static void decompress(InputStream in, OutputStream out)
            throws IOException {
        int W, tablei;
        int encode_p;

        decodeStack = new int[4096];
        dictionary = new DictionaryEntry[4096];

        input = in;
        output = out;

        nibbleFlag = false;
        pendingNibble = 0;

        tablei = 0x100;

        W = readCode();
        if (W < 0) {
            return;
        }
        // The first code must be a literal byte, since no dictionary entries exist yet.
        if (W >= 0x100) {
            throw new IOException("压缩数据格式错误");
        }

        decodeStack[0] = W;
        output.write(decodeStack[0]);

        stackTop = 0;

        while ((int) (encode_p = readCode()) >= 0) {

            if (encode_p < tablei) {
                // 展开已存在于字典中的编码
                emitChain(encode_p);

                // 把新的字符串加入字典
                if (tablei < 0x1000) {
                    dictionary[tablei++] = new DictionaryEntry(W, decodeStack[stackTop]);
                }
            } else {
                // The only unknown code allowed is the one about to be assigned; its string is W's
                // string plus W's first byte, which decodeStack[stackTop] still holds from the
                // last expansion, so the entry is added before expanding it.
                if (encode_p != tablei || tablei >= 0x1000) {
                    throw new IOException("压缩数据格式错误");
                }
                dictionary[tablei++] = new DictionaryEntry(W, decodeStack[stackTop]);

                // 编码尚不在字典中，先加入字典再展开
                emitChain(encode_p);

            }

            W = encode_p;
        }
    }

    public static byte[] decompressBytes(byte[] compressedBytes, int off)
            throws IOException {
        ByteArrayInputStream in;

        in = new ByteArrayInputStream(compressedBytes, off,
                                      compressedBytes.length - off);

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        decompress(in, out);

        byte[] resultBytes = out.toByteArray();

        return resultBytes;
    }

}
