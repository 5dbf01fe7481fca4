/*
 * Checks ByteCodec.encrypt and decrypt against three fixed plaintext and ciphertext pairs, on
 * empty input, on null input and on an encrypt-then-decrypt round trip. Method a maps indexes 0 to
 * 7 onto these tests, and two of the eight indexes, 2 and 3, run the encrypt null test. The fixed
 * pairs are repeated verbatim in testEncryptBytes and testDecryptBytes, so a change to the cipher
 * means updating both tables.
 */
package com.mirora.util;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.ByteCodec;
import unnamed.AppException;

/**
 * 简单加解密的测试用例。
*/
public class SimpleCryptographistTest extends TestCase {

    /**
     * The count 8 equals the number of case labels in a.
     */
    public SimpleCryptographistTest() {
        super(8,"SimpleCryptographistTest");
    }


    public void a(int i) throws Throwable {
        switch(i){
        case 0:
            testEncryptBytes();
            break;
        case 1:
            testEncryptEmptyArray();
            break;
        case 2:
            testEncryptNullThrows();
            break;
        case 3:
            testEncryptNullThrows();
            break;
        case 4:
            testDecryptBytes();
            break;
        case 5:
            testDecryptNullThrows();
            break;
        case 6:
            testDecryptEmptyArray();
            break;
        case 7:
            testEncryptDecryptRoundTrip();
        }
    }

    private static void testEncryptDecryptRoundTrip() throws AppException {
        // Covers a single byte, a multi-byte array and a value above 127, which Java stores as a
        // negative byte.
        byte[][] original = new byte[][]{
                new byte[]{1},
                new byte[]{1,2,3},
                new byte[]{(byte)254},
        };

        for(int i =0;i<original.length;i++){
            byte[] ori = original[i];
            byte[] encry = ByteCodec.encrypt(ori);
            byte[] decry = ByteCodec.decrypt(encry);
            // Compares over the plaintext length, so decrypt must return at least as many bytes as
            // went in, or the index fails.
            for(int j=0;j<ori.length;j++){
                Assertion.a("第"+i+"条明文先加密再解密后应当得到原来的值",ori[j], decry[j]);
            }
        }
    }

    private static void testDecryptEmptyArray() throws AppException {
        // Only lengths are compared, so an empty input must give an empty non-null output; a null
        // return would throw NullPointerException at real.length.
        byte[] expected = new byte[]{};
        byte[] real = ByteCodec.decrypt(expected);
        Assertion.a("对于空数组直接返回原来的值",expected.length, real.length);
    }

    private static void testDecryptNullThrows() throws AppException {
        // The message call is reached only if decrypt(null) returns instead of throwing
        // IllegalArgumentException; the catch branch is the expected path.
        try {
            ByteCodec.decrypt(null);
            Assertion.a("decryptSimply参数为null时应当抛出参数错误异常！");
        } catch (IllegalArgumentException e) {
            Assertion.a(true);
        }
    }

    private static void testDecryptBytes() throws AppException {
        byte[] plaintext1 = new byte[] { (byte) 0x01, };
        byte[] ciphertext1 = new byte[] { (byte) 0xEF, };

        byte[] plaintext2 = new byte[] {  (byte) 0x01, (byte) 0x02, (byte) 0x03, };
        byte[] ciphertext2 = new byte[] { (byte) 0xCF, (byte) 0xEF, (byte) 0xDF, };

        byte[] plaintext3 = new byte[] {  (byte) 0xfe };
        byte[] ciphertext3 = new byte[] { (byte) 0x10 };

        // Parallel arrays: index i of plaintexts pairs with index i of ciphertexts, and the pairs
        // are the same as in testEncryptBytes.
        byte[][] plaintexts = new byte[][] { plaintext1, plaintext2, plaintext3 };
        byte[][] ciphertexts = new byte[][] { ciphertext1, ciphertext2, ciphertext3 };

        for(int i =0;i<plaintexts.length;i++){
            byte[] decripty = ByteCodec.decrypt(ciphertexts[i]);
            // Walks the decrypted output byte by byte against the matching plaintext.
            for(int j=0;j<decripty.length;j++){
                Assertion.a("逐字节验证第"+i+"条明文",plaintexts[i][j],decripty[j]);
            }
        }
    }

    private static void testEncryptEmptyArray() throws AppException {
        byte[] exp = new byte[] {};
        byte[] real = ByteCodec.encrypt(exp);
        Assertion.a("对于空数组，直接返回！",exp.length,real.length);
    }

    private static void testEncryptNullThrows() throws AppException {
        // Mirrors testDecryptNullThrows, passing null to encrypt instead of decrypt.
        try {
            ByteCodec.encrypt(null);
            Assertion.a("encriptSimply参数为null时应当抛出参数错误异常！");
        } catch (IllegalArgumentException e) {
            Assertion.a( true);
        }
    }

    private static void testEncryptBytes() throws AppException {
        byte[] plaintext1 = new byte[] { (byte) 0x01, };
        byte[] ciphertext1 = new byte[] { (byte) 0xEF, };

        byte[] plaintext2 = new byte[] {  (byte) 0x01, (byte) 0x02, (byte) 0x03, };
        byte[] ciphertext2 = new byte[] { (byte) 0xCF, (byte) 0xEF, (byte) 0xDF, };

        byte[] plaintext3 = new byte[] {  (byte) 0xfe };
        byte[] ciphertext3 = new byte[] { (byte) 0x10 };

        byte[][] plaintexts = new byte[][] { plaintext1, plaintext2, plaintext3 };
        byte[][] ciphertexts = new byte[][] { ciphertext1, ciphertext2, ciphertext3 };

        for(int i =0;i<plaintexts.length;i++){
            byte[] criptys = ByteCodec.encrypt(plaintexts[i]);
            // Compares over the plaintext length, so the ciphertext must be at least as long as
            // its input.
            for(int j=0;j<plaintexts[i].length;j++){
                Assertion.a("逐字节验证第"+i+"条密文",(ciphertexts[i][j]),( criptys[j]));
            }
        }
    }
}
