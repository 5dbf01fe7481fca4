/*
 * Exercises nearby searches through a PoiQuery bound to a PageNavigator built with a
 * LogCommandHandler. testSearch sends a live request, waits for the HTTP utility to go idle, then
 * expects a non-empty result page and total. testSearchWithParams builds the expected parameter
 * table by hand, adds AppConfig2.fillParams entries and compares it with buildParams output. Both
 * tests take a MapItem from PoiPool and give it back at the end.
 */
package com.mirora.map.models;

import com.mirora.map.io.HttpUtilityFactoryTest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppConfig2;
import unnamed.AppException;
import unnamed.LogCommandHandler;
import unnamed.MapItem;
import unnamed.PageNavigator;
import unnamed.PoiPool;
import unnamed.PoiQuery;
import unnamed.ProfileKeys;

public class NearBySearcherTest extends TestCase {

	private PoiQuery searcher;

	public NearBySearcherTest() {
		super(2, "NearBySearcherTest");
		searcher = PoiQuery.bind(PageNavigator.create(new LogCommandHandler()));
	}

	public final void a(int testCaseID) throws Throwable {
		switch (testCaseID) {
		case 0:
			testSearch ();
			break;
		case 1:
			testSearchWithParams();
			break;
		}
	}

	/**
	 * 测试搜索
	 * @throws AppException 
	 * @throws IOException 
	 */
	public final void testSearch () throws AppException, IOException {
		final MapItem from = PoiPool.obtainNamedPoi();
		from.setName("北京午门");
		from.latitude = 116.39f;
		from.longitude = 39.91f;
		String key = "";
		// The coordinates become strings by concatenation, so 116.39f gives "116.39", which is
		// passed as x and y.
		String x = from.latitude + "";
		String y = from.longitude + "";

		searcher.requestPage(key, 0, from.getName(), x, y, 0, 30, true, false);
		// Results are read only after the utility is idle, so the checks see the finished request.
		HttpUtilityFactoryTest.waitForUtilityIdle();
		// 测试本次搜索的数目是否大于0
		Assertion.a("本次数目应当大于0！", searcher.results.size() > 0);
		// 测试总的搜索数目是否大于0
		Assertion.a("本次数目应当大于0！", searcher.getTotal() > 0);
		// Returns the item taken from the pool at the start.
		PoiPool.recycleNamedPoi(from);
	}

	/**
	 * 测试生成的参数是否正确
	 * @throws UnsupportedEncodingException 
	 * @throws AppException 
	 */
	public final void testSearchWithParams () throws AppException, UnsupportedEncodingException {
		final MapItem from = PoiPool.obtainNamedPoi();
		from.setName("北京午门");
		from.latitude = 116.39f;
		from.longitude = 39.91f;
		String key = "";
		String x = from.latitude + "";
		String y = from.longitude + "";
		final int timeValue = 80000000;

		Hashtable params = new Hashtable(5);
		ProfileKeys.create();
		params.put("at", ProfileKeys.getTag());
		// The hand-built table mirrors the arguments given to buildParams: time 80000000 under t,
		// start 0 under i, size 30 under s, and the searcher's radius under r.
		params.put("t", "" + timeValue);
		params.put("r", searcher.searchRadius + "");
		params.put("i", 0 + "");
		params.put("s", 30 + "");
		params.put("x", x);
		params.put("y", y);
		params.put("w", "1");
		params.put("cn", from.getName());
		params.put("k", key);

		// Adds the app-wide entries that the built request table is also expected to carry.
		AppConfig2.fillParams(params, false);

		final Hashtable requestParams = searcher.buildParams(key, timeValue, from.getName(), x, y, 0, 30, true);
		// Only keys present in the built request are compared, so an expected entry that
		// buildParams leaves out goes unchecked, and a key absent from params is compared against
		// null.
		for(Enumeration keys = requestParams.keys(); keys.hasMoreElements(); ){
			final String realKey = (String)keys.nextElement();
			Assertion.a(requestParams.get(realKey), params.get(realKey));
		}

		PoiPool.recycleNamedPoi(from);
	}
}
