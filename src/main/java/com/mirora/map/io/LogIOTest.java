/*
 * Tests RecordLog, which stores keyword and time entries in blocks: its big-endian long/byte
 * conversion, appending and reading back, and removal of the first block. The cases share the
 * stored log, so what checkLogItemAppend leaves behind feeds checkStoredLogItems. That case
 * compares the first block before and after removeFirstBlock, so its result depends on the log's
 * earlier content.
 */
package com.mirora.map.io;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.HistoryEntry;
import unnamed.RecordLog;

/**
 * 测试记录到本地文件的代码。
 */
public class LogIOTest extends TestCase {

	public LogIOTest() {
		super(3, "LogIOTest");
	}
	
	public final void a(int i) throws Throwable {
		switch (i) {
		case 0:
			checkLongByteConversion();
			break;
		case 1:
			checkLogItemAppend();
			break;
		case 2:
			checkStoredLogItems();
			break;
		}
	}

	/**
	 * 测试：读取记录，删除第一块后再次读取，然后进行对比。
	 */
	public static void checkStoredLogItems() throws AppException, RecordStoreException, IOException {
		RecordLog recordLog = RecordLog.getInstance();
		Vector saved = recordLog.readFirstBlock();
		// The assertions below require the new first block to match the removed one in size and
		// entries, and readAll to return exactly one block after the removal.
		RecordLog.removeFirstBlock();
		
		Vector loaded = recordLog.readFirstBlock();
		
		Vector allData = recordLog.readAll();
		Assertion.a(1, allData.size());
		Assertion.a(saved.size(), loaded.size());
		for (int i = 0; i < saved.size(); i++) {
			HistoryEntry logItem1 = (HistoryEntry) saved.elementAt(i);
			HistoryEntry logItem2 = (HistoryEntry) loaded.elementAt(i);
			Assertion.a(logItem1, logItem2);
		}
	}

	/**
	 * 测试Long与byte数组之间的转换。
	 */
	public static void checkLongByteConversion() throws AppException {
		long[] datas = {
			0x01L,
			0x0101L,
			0x010101L,
			0x01010101L,
			0x0000000101010101L,
			0x0000000101010101L,
			0x0001010101010101L,
			0x0101010101010101L,
			0x00L,
			0xffffffffffffffffL,
			-888L,
		};
		
		for (int i = 0; i < datas.length; i++) {
			byte[] bytesData = RecordLog.longToBytes(datas[i]);
			
			long x = datas[i];
			// Byte j of the value, counted from the least significant, must sit at index 7 - j,
			// which is big-endian order. For -888 (0xFFFFFFFFFFFFFC88), index 7 holds (byte)0x88,
			// index 6 holds (byte)0xFC and the rest hold 0xFF.
			for (int j = 0; j < 8; j++) {
				Assertion.a((byte) (x >> (j * 8)), bytesData[7 - j]);
				
			}
			
			// The round trip must give back the original value, including the sign of the negative
			// inputs.
			Assertion.a(datas[i], RecordLog.bytesToLong(bytesData));
		}
	}
	
	/**
	 * 测试：保存单条记录和多条记录，然后读取出来进行对比。
	 */
	public static void checkLogItemAppend() throws RecordStoreException, AppException, IOException {
		// Both times are read almost at once and may be equal; the keywords, 26 and 20 characters
		// long, keep the two entries distinct.
		long[] testTimes = {
				System.currentTimeMillis(), System.currentTimeMillis(), 
		};
		
		String[] testKeywords = {
				"AAAAAAAAAAAAAAAAAAAAAAAAAA",	// 26
				"BBBBBBBBBBBBBBBBBBBB",			// 20
		};
		 
		RecordLog recordLog = RecordLog.getInstance();
		
		for (int i = 0; i < testTimes.length; i++) {
			long useTime = testTimes[i];
			String keyword = testKeywords[i];
			recordLog.append(keyword, useTime);
		}
		
		Vector loaded = recordLog.readFirstBlock();
		for (int i = 0; i < testTimes.length; i++) {
			long useTime = testTimes[i];
			String keyword = testKeywords[i];
			HistoryEntry savedLogItem = new HistoryEntry(useTime, keyword);
			// The two appended entries are expected as the last two of the first block, in append
			// order: index size - 2 for i = 0 and size - 1 for i = 1.
			Assertion.b("logItem不相等！", savedLogItem, (HistoryEntry) loaded.elementAt(loaded.size()-(testTimes.length - i)));
		}
	
		// 应当是多个Vector；
		Vector allData = recordLog.readAll();
		// readAll returns blocks as nested Vectors; the same two entries must also be the last two
		// of its first element.
		Vector firstBlock = (Vector) allData.elementAt(0);
		for (int i = 0; i < testTimes.length; i++) {
			long useTime = testTimes[i];
			String keyword = testKeywords[i];
			HistoryEntry savedLogItem = new HistoryEntry(useTime, keyword);
			Assertion.b("logItem不相等！", savedLogItem, (HistoryEntry) firstBlock.elementAt(firstBlock.size() - testTimes.length + i));
		}
	}

}
