/*
 * Tests RmsStore: replacing a record's bytes, clearing it with null, and allocating consecutive
 * ids. It also provides assertBytesEqual, which the tile store tests share. Both storage cases use
 * record 2 and write its original bytes back at the end, so the record ends as it began when every
 * step passes.
 */
package com.mirora.map.io;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.RmsStore;

public class RMSUtilTest extends TestCase {
	
	public RMSUtilTest() {
		super(3, "RMSUtilTest");
	}
	
	public final void a(int i) throws Throwable {
		switch(i) {
		case 0:
			checkStoreReplace();
			break;
		case 1:
			checkStoreAndClear();
			break;
		case 2:
			checkIdSequence();
		}
	}
	
	private static void checkIdSequence() throws AppException {
		int base = 30;
		
		// Two allocations in a row from base 30 must differ by exactly one; both ids are printed
		// for inspection.
		int id = RmsStore.allocateRecordId(base);
		System.out.println("id = " + id);

		int id2 = RmsStore.allocateRecordId(base);
		System.out.println("second id = " + id2);
		
		Assertion.a("两次生成的ID应当相连", 1, id2 - id);
	}

	/**
	 * 测试：先存入一段数据，然后再置空，最后再存入原有的数据，进行对比验证。
	 */
	private static void checkStoreAndClear() throws AppException {
		int base = 2;
		byte[] originalData = RmsStore.loadRecord(base);
		
		// 置空。
		byte[] data = null;
		// Storing null clears the record, so a later load returns a zero-length array rather than
		// null.
		RmsStore.storeRecord(base, data);
		Assertion.a("当前内容应当为空！", 0, RmsStore.loadRecord(base).length);

		
		// 恢复原来的内容并验证。
		RmsStore.storeRecord(base, originalData);
		assertBytesEqual("验证存储的内容2", originalData, RmsStore.loadRecord(base));
	}
	
	/**
	 * 测试：对存储在RMS中的内容进行更新。
	 */
	private static void checkStoreReplace() throws AppException {
		int base = 2;
		byte[] originalData = RmsStore.loadRecord(base);
		
		// Index 0 keeps its default of zero, so the stored bytes are 0, 1, 2, 3, 4.
		byte[] data = new byte[5];
		data[1] = 1;
		data[2] = 2;
		data[3] = 3;
		data[4] = 4;
		RmsStore.storeRecord(base, data);
		assertBytesEqual("验证存储的内容1", data, RmsStore.loadRecord(base));

		RmsStore.storeRecord(base, originalData);
		assertBytesEqual("验证存储的内容2", originalData, RmsStore.loadRecord(base));

	}

	/**
	 * Lengths are compared first, and the loop runs only over expected's length, which that
	 * comparison expects to equal actual's. The first differing byte throws AppException. A null
	 * array raises NullPointerException when its length is read.
	 */
	public static void assertBytesEqual(String message, byte[] expected, byte[] actual) throws AppException {
		Assertion.a(message + "长度验证!", expected.length, actual.length);

		for (int i = 0; i < expected.length; i++) {
			if (expected[i] != actual[i]) {
				throw new AppException();
			}
		}
	}
}
