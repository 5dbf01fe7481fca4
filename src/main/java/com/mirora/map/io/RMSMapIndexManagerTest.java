/*
 * Tests TileIndex: allocating an id and binding it to tile coordinates, releasing it, and a
 * separate log of coordinates. i saves record 20 into savedData and writes null over it; j writes
 * savedData back. Case 0 runs no check.
 */
package com.mirora.map.io;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.RmsStore;
import unnamed.TileIndex;

public class RMSMapIndexManagerTest extends TestCase {

	/**
	 * Holds record 20's bytes from i until j; it is null until i runs.
	 */
	private byte[] savedData = null;
	
	public RMSMapIndexManagerTest() {
		super(3, "RMSMapIndexManagerTest");
	}
	
	public final void a(int i) throws Throwable {
		switch (i) {
		case 0:
			// Index 0 returns at once, though it still counts toward the 3 given to the
			// superclass.
			return;
		case 1:
			checkEmptyTileLookup();
			break;
		case 2:
			checkIdAllocation();
			break;
		}
	}
	
	private static void checkIdAllocation() throws AppException {
		int tileX = 102654;
		int tileY = 7055488;
		
		// 找到一个尚未分配ID的级别
		int level = 13;
		int slot = TileIndex.findSlot(tileX, tileY, level);
		// findSlot returns Integer.MIN_VALUE for coordinates with no id, so the loop raises the
		// level from 13 until it reaches one that is unbound.
		boolean used = (slot != Integer.MIN_VALUE);
		while (used) {
			level++;
			slot = TileIndex.findSlot(tileX, tileY, level);
			used = (slot != Integer.MIN_VALUE);
		}
		
		// saveEntry receives no id, so the check expects it to bind the coordinates to the id
		// allocate has just returned; removing the binding must bring findSlot back to
		// Integer.MIN_VALUE.
		int index = TileIndex.allocate(1024);
		TileIndex.saveEntry(tileX, tileY, level);
		Assertion.a("验证分配的ID", index, TileIndex.findSlot(tileX, tileY, level));
		
		TileIndex.releaseSlot(tileX, tileY, level);
		Assertion.a("删除ID后，验证已没有该ID", Integer.MIN_VALUE, TileIndex.findSlot(tileX, tileY, level));
	}
	
	private static void checkEmptyTileLookup() throws AppException {
		int tileX = 102654;
		int tileY = 705488;
		// Each coordinate pair is checked absent, logged, then checked present.
		Assertion.b("查找未存入的空白Tile!", TileIndex.containsLogEntry(tileX, tileY, 12));
		TileIndex.logEntry(tileX, tileY, 12);
		Assertion.a("查找已存入的空白Tile!", TileIndex.containsLogEntry(tileX, tileY, 12));
		
		tileX = 10265544;
		tileY = 70545488;
		Assertion.b("查找未存入的空白Tile!", TileIndex.containsLogEntry(tileX, tileY, 14));
		TileIndex.logEntry(tileX, tileY, 14);
		Assertion.a("查找已存入的空白Tile!", TileIndex.containsLogEntry(tileX, tileY, 14));
	}
	
	public final void i() throws Throwable {
		savedData = RmsStore.loadRecord(20);
		byte[] emptyData = null;
		RmsStore.storeRecord(20, emptyData);
	}
	
	public final void j() {
		RmsStore.storeRecord(20, savedData);
	}

	
}
