/*
 * Checks HistoryEntry's byte encoding and its equality. checkSerialization builds the expected
 * bytes by hand with a DataOutputStream and compares them byte by byte with encodeEntry output
 * through assertBytesEqual, for an empty string, a long digit string and a short one.
 * checkEquality compares entries built from the same time and city with entries that differ.
 * a(int) maps ID 0 to the serialization check and ID 1 to the equality check.
 */
package com.mirora.map.models;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.HistoryEntry;

public class LogItemTest extends TestCase{

    public LogItemTest() {
        super(2, "LogItemTest");
    }

    public final void a(int testCaseID) throws Throwable{
        switch (testCaseID){
        case 0:
            this.checkSerialization();
            break;
        case 1:
            this.checkEquality();
            break;
        }
    }

    public static void checkSerialization() throws AppException, IOException{
	    String []arrays = new String[]{
	            "",
	            "654646462416521562151",
	            "00"
	    };
	    for (int i = 0; i < arrays.length ; i++){
	        // The same timestamp goes to encodeEntry and to the hand-built stream, so the time
	        // fields line up.
	        long now = System.currentTimeMillis();
	        final byte [] _from_item = HistoryEntry.encodeEntry(arrays[i], now, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        DataOutputStream dos = new DataOutputStream(baos);
	        // With the flag true the layout is a long -1, the time, then the UTF string with its
	        // 2-byte length prefix; for "" that is 8 + 8 + 2 = 18 bytes, and for the 21-digit
	        // string 39 bytes.
	        dos.writeLong(-1);
	        dos.writeLong(now);
	        dos.writeUTF(arrays[i]);
	        // Flushed before toByteArray so that every written byte is in the buffer.
	        dos.flush();
	        dos.close();
			final byte []_staticly = baos.toByteArray();
			assertBytesEqual("字节数组内容不一致！", _from_item, _staticly);
	    }
        for (int i = 0; i < arrays.length ; i++){
            long now = System.currentTimeMillis();
            // With the flag false the leading -1 is absent, so for "00" the expected array is 8 +
            // 2 + 2 = 12 bytes.
            final byte [] _from_item = HistoryEntry.encodeEntry(arrays[i], now, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeLong(now);
            dos.writeUTF(arrays[i]);
            dos.flush();
            final byte []_staticly = baos.toByteArray();
            dos.close();
            assertBytesEqual("字节数组内容不一致！", _from_item, _staticly);
        }
	}

	public static void checkEquality() throws AppException{
	    long now = System.currentTimeMillis();
	    String city = "hello";
	    HistoryEntry item = new HistoryEntry(now, city);
	    HistoryEntry equal = new HistoryEntry(now, city);
	    // The first and last comparisons, against a String and against a different city, use
	    // Assertion.b; the two with the same time and city use Assertion.a, one of them against a
	    // freshly built third entry.
	    Assertion.b("解析失误！", item.equals(""));
	    Assertion.a("解析失误！", item.equals(equal));
	    Assertion.a("解析失误！", item.equals(new HistoryEntry(now, city)));
	    Assertion.b("解析失误！", item.equals(new HistoryEntry(now, city + " 656")));
	}

	/**
     * 判断两个字节数组中的各个对应的元素是否相同，采用显示抛出异常的方式
     * @param expected 第一个字节数组
     * @param actual 第二个字节数组
     */
    public static void assertBytesEqual(String mensage, byte[] expected,
            byte[] actual) throws AppException
    {
            Assertion.a(mensage + "！长度不一致", expected.length, actual.length);
            int index = 0;
            for (index = 0; index < expected.length; index++)
            {
                    Assertion.a(mensage, expected[index], actual[index]);
            }
    }

}
