/*
 * Checks that two back-to-back calls to SearchManager.startSearch return the same HttpUtility. It
 * also offers waitForUtilityIdle, which polls SearchManager.getCurrent until no utility is current
 * or the current one is idle.
 */
package com.mirora.map.io;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.HttpUtility;
import unnamed.SearchManager;

public class HttpUtilityFactoryTest extends TestCase {

	public HttpUtilityFactoryTest() {
		super(1, "HttpUtilityFactoryTest");
	}
	
	/**
	 * Sleep between polls in waitForUtilityIdle, in milliseconds; it is public and mutable, so
	 * callers can change the wait.
	 */
	public static int pollIntervalMillis = 500;
	
	public final void a(int i) throws Throwable {
		switch (i) {
		case 0:
			checkUtilityReuse();
		}
	}
	
	private static void checkUtilityReuse() throws AppException {
		HttpUtility utility1 = SearchManager.startSearch();
		Assertion.b("产生utility应当始终成功！", utility1);
		Assertion.a("utility空闲时，再次生成一个utility应当直接返回原来的utility！", utility1, SearchManager.startSearch());
	}

	/**
	 * Sleeps before the first check, so it always waits at least one interval. It returns once
	 * getCurrent yields null or the idle flag is set; an interrupt prints its stack trace and
	 * returns.
	 */
	public static void waitForUtilityIdle() {
		try {
			HttpUtility current;
			do {
				Thread.sleep(pollIntervalMillis);
				current = SearchManager.getCurrent();
				if (current == null) {
					return;
				}
			} while (!current.idle);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
