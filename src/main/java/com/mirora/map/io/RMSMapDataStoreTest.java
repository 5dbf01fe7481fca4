/*
 * Tests TileStore, which keeps map tile bytes under an x, y, level key: store and load, overwrite,
 * append, delete, reads of absent keys, and refusal of null or empty data. Byte arrays are
 * compared through RMSUtilTest.assertBytesEqual. A key with no bytes loads as a zero-length array,
 * and recordTileEntry registers a key without data that also loads empty. Several cases reuse the
 * key 1024, 7088, 15, so one case can overwrite or delete what another stored.
 */
package com.mirora.map.io;

import java.io.IOException;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.TileStore;

/**
 * 测试地图瓦片数据的存储和读取。
 * 
 */
public class RMSMapDataStoreTest extends TestCase {

	public RMSMapDataStoreTest() {
		// The 8 matches the eight cases a dispatches, indices 0 to 7.
		super(8, "RMSMapDataTest");
	}
	
	public final void a(int i) throws Throwable {
		switch (i) {
		case 0:
			checkStoreLoadSimple();
			break;
		case 1:
			checkOverwriteTile();
			break;
		case 2:
			checkReadEmptyStore();
			break;
		case 3:
			checkAppendWrite();
			break;
		case 4:
			checkMissingTile();
			break;
		case 5:
			checkNullAndEmptyStore();
			break;
		case 6:
			checkFindEmptyTile();
			break;
		case 7:
			checkStoreAndLoadTile();
			break;
		}
	}
	
	private static void checkStoreAndLoadTile() throws AppException, IOException {
		byte[] data = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09};
		TileStore.storeTile(1024, 7088, 15, data);

		RMSUtilTest.assertBytesEqual("验证存入与取出RMS的数据！", data, TileStore.loadTile(1024, 7088, 15));

		TileStore.deleteTile(1024, 7088, 15);
		// After deleteTile, loadTile returns an empty array rather than null, so reading .length
		// is expected to succeed.
		Assertion.a("清除tile后，验证存入与取出RMS的数据！", 0, TileStore.loadTile(1024, 7088, 15).length);
	}

	private static void checkFindEmptyTile() throws AppException {
		int x1 = 102654;
		int y1 = 705488;
		// A key registered with recordTileEntry but given no bytes loads as zero bytes, the same
		// as a key never stored.
		TileStore.recordTileEntry(x1, y1, 12);
		Assertion.a("查找已存入的空白Tile!", 0, TileStore.loadTile(x1, y1, 12).length);

		int x2 = 10265544;
		int y2 = 70545488;
		TileStore.recordTileEntry(x2, y2, 14);
		Assertion.a("查找已存入的空白Tile!", 0, TileStore.loadTile(x2, y2, 14).length);
	}

	private static void checkNullAndEmptyStore() throws AppException, IOException {
		boolean caught = false;
		try {
			// null data must throw NullPointerException; if storeTile returns normally, the next
			// line runs instead and caught stays false.
			TileStore.storeTile(1024, 7088, 15, null);
			Assertion.a("storeTile不接受null数据！");
		} catch (NullPointerException e) {
			caught = true;
		}
		Assertion.a(caught);

		caught = false;
		try {
			// A zero-length array must be refused with IllegalArgumentException, a different
			// exception from the null case.
			TileStore.storeTile(1024, 7088, 15, new byte[0]);
			Assertion.a("storeTile不接受空数据！");
		} catch (IllegalArgumentException e) {
			caught = true;
		}
		Assertion.a(caught);
	}

	/**
	 * 测试不存在的Tile的读取。
	 */
	private static void checkMissingTile() throws AppException {
		// Integer.MAX_VALUE for all three parts probes the top of the key range, registered first
		// without data.
		int x = 2147483647;
		int y = 2147483647;
		int z = 2147483647;
		TileStore.recordTileEntry(x, y, z);
		Assertion.a("验证不存在的tile的存取！", 0, TileStore.loadTile(x, y, z).length);
	}
	
	/**
	 * 测试追加写入RMS。
	 */
	private static void checkAppendWrite() throws AppException, IOException {
		byte[] data = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09};
		int tileX = 10524;
		int tileY = 70588;
		int level = 15;
		TileStore.storeTile(tileX, tileY, level, data);
		
		byte[] data2 = {0x0a, 0x0b, 0x0c, 0x0d};
		// appendTile adds to the end of the stored bytes: 9 bytes followed by 4 give the 13-byte
		// run 0x01 to 0x0d checked below.
		TileStore.appendTile(tileX, tileY, level, data2);

		byte[] saved = TileStore.loadTile(tileX, tileY, level);
		byte[] expectedData = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d};
		RMSUtilTest.assertBytesEqual("验证追加写入RMS的数据！", expectedData, saved);
	}

	/**
	 * 测试读取不存在的数据。
	 */
	private static void checkReadEmptyStore() throws AppException {
		// No case stores Integer.MIN_VALUE coordinates, so this key is expected to load as an
		// empty array.
		int tileX = Integer.MIN_VALUE;
		int tileY = Integer.MIN_VALUE;
		int level = Integer.MIN_VALUE;
		Assertion.a("在没有任何数据的时候，验证取出RMS的数据！", 0, TileStore.loadTile(tileX, tileY, level).length);
	}
	
	/**
	 * 测试对存入的RMS新数据的验证，以及对旧数据的更新。
	 */
	private static void checkOverwriteTile() throws AppException, IOException {
		int tileX = 102124;
		int tileY = 71088;
		int level = 15;
		
		// 首先存入一段数据。
		byte[] data = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09};
		TileStore.storeTile(tileX, tileY, level, data);
		RMSUtilTest.assertBytesEqual("验证存入与取出RMS的数据！", data, TileStore.loadTile(tileX, tileY, level));
		
		// 然后再存入另一段数据。
		byte[] newData = {0x09, 0x08, 0x07, 0x06, 0x05};
		// A shorter array stored under the same key must replace the old one: the load returns
		// exactly the 5 new bytes, with none of the first 9 left.
		TileStore.storeTile(tileX, tileY, level, newData);
		RMSUtilTest.assertBytesEqual("验证对存入的RMS的新数据的验证！", newData, TileStore.loadTile(tileX, tileY, level));
		
	}

	/**
	 * 测试最简单的情况：存储RMS，再从RMS中读取回来。
	 */
	private static void checkStoreLoadSimple() throws AppException, IOException {
		byte[] data = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09};
		TileStore.storeTile(1024, 7088, 15, data);

		RMSUtilTest.assertBytesEqual("验证存入与取出RMS的数据！", data, TileStore.loadTile(1024, 7088, 15));
	}

}
