/*
 * Exercises the CityRegistry from getInstance through eleven numbered cases that a(number) picks:
 * adding provinces and cities, looking them up, listing them, and the exceptions raised on
 * duplicate, orphan or out-of-range input. getProvince and getCities address provinces by
 * insertion index, but addCity names its parent by the province's priority number.
 */
package com.mirora.map.models;

import java.util.Vector;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.CityRegistry;
import unnamed.District;
import unnamed.AppException;

/*
 * 省、市注册表的检验：添加、查找、列表以及非法插入时的异常。
 */
public class TerritoryTest extends TestCase {

	public TerritoryTest() {
		// 11 is the case count, matching cases 0 to 10 in a.
		super(11, "TerritoryTest");
	}

	public final void a(int number) throws Throwable {
		switch (number) {
		case 0:
			testProvinceName();
			return;
		case 1:
			testIndexOutOfBounds();
			return;
		case 2:
			testSingleProvince();
			return;
		case 3:
			testDuplicateProvince();
			return;
		case 4:
			testCitiesPerProvince();
			return;
		case 5:
			testProvinceList();
			return;
		case 6:
			testCityFields();
			return;
		case 7:
			testCityWithoutProvince();
			return;
		case 8:
			testDuplicateProvinceCity();
			return;
		case 9:
			testCityFound();
			return;
		case 10:
			testCityNotFound();
			break;
		default:
			break;
		}
	}

	private static void testCityNotFound() throws AppException {
		CityRegistry t = CityRegistry.getInstance();
		t.addProvince(1, "省0");
		t.addCity(0, 0, 1, "市0", 117.39f, 39.96f, 16);
		// Only a city with id 0 was added, so a lookup of id 1 must not find anything.
		Assertion.a("应当不能找到该城市", t.findCity(1));

	}

	private static void testCityFound() throws AppException {
		CityRegistry t = CityRegistry.getInstance();
		t.addProvince(1, "省0");
		District city = t.addCity(0, 0, 1, "市0", 117.39f, 39.96f,
				16);
		Assertion.b("应当能找到该城市", city, t.findCity(0));

	}

	private static void testDuplicateProvinceCity() throws AppException {
		CityRegistry t = CityRegistry.getInstance();
		t.addProvince(1, "省0");
		t.addCity(0, 0, 1, "市0", 117.39f, 39.96f, 16);
		try {
			// The same city id 0 under the same province priority 1 must throw
			// IllegalStateException; reaching the next line means nothing was thrown.
			t.addCity(0, 1, 1, "市1", 117.9f, 39.6f, 15);
			Assertion.a("provincePriority对应的省下已经存在id=cityId的城市");
		} catch (IllegalStateException e) {
			Assertion.a(true);
		}
	}

	private static void testCityWithoutProvince() throws AppException {
		CityRegistry t = CityRegistry.getInstance();
		t.addProvince(1, "省0");
		try {
			// Only the province with priority 1 exists, so naming parent priority 2 must throw
			// IllegalStateException.
			t.addCity(0, 0, 2, "市0", 117.39f, 39.96f, 16);
			Assertion.a("不能在provincePriority参数没有对应省份的情况下插入城市！");
		} catch (IllegalStateException e) {
			Assertion.a(true);
		}
	}

	private static void testCityFields() throws AppException {
		CityRegistry t = CityRegistry.getInstance();
		District province = t.addProvince(1, "省0");
		String realName = "市0";
		float realCenterX = 117.39f;
		float realCenterY = 39.96f;
		int level = 16;
		int priority = 0;
		District city = t.addCity(0, priority, 1, realName, realCenterX,
				realCenterY, level);
		Assertion.b("亲子鉴定", province, city.parent);
		Assertion.a("验证ID", 0, city.id);
		Assertion.a("验证中文名称", realName, city.name);
		// The floats are compared through their string forms; the centre X argument is expected
		// back in latitude and centre Y in longitude.
		Assertion.a("验证centerX", "" + realCenterX, "" + city.latitude);
		Assertion.a("验证centerY", "" + realCenterY, "" + city.longitude);
		Assertion.a("验证ZoomLevel", level, city.level);
		Assertion.a("cityPripority", priority, city.code);
	}

	private static void testDuplicateProvince() throws AppException {
		CityRegistry t = CityRegistry.getInstance();

		t.addProvince(1, "省0");
		try {
			// Reusing priority 1 for a second province must throw, whatever the new name.
			t.addProvince(1, "省1");
			Assertion.a(" 参数priority对应的省已存在 ");
		} catch (IllegalStateException e) {
			Assertion.a(true);
		}
	}

	private static void testProvinceList() throws AppException {
		CityRegistry t = CityRegistry.getInstance();

		for (int i = 1; i <= 33; i++) {
			// Priorities 2, 4, ..., 66 differ from insertion indices 0 to 32, so the checks below
			// show that getProvinces keeps insertion order while id and code hold the priority.
			t.addProvince(i * 2, "省" + i);
			District iProvince = t.getProvince(i - 1);
			if (i % 2 != 0) {
				for (int j = 0; j < 20; j++) {
					iProvince.addChild(new District(j, j * 2, "市" + j));
				}
			}

		}
		Vector provinces = t.getProvinces();
		Assertion.a("该省份数目", 33, provinces.size());

		for (int i = 1; i <= 33; i++) {
			District province = (District) provinces.elementAt(i - 1);
			// The priority passed to addProvince is expected back as both id and code; the third
			// province, for example, has id 6 and code 6.
			Assertion.a("验证第" + i + "个省份ID", i * 2, province.id);
			Assertion.a("验证第" + i + "个省份优先级", i * 2, province.code);
			Assertion.a("验证第" + i + "个省份中文名称", "省" + i, province.name);
		}

	}

	private static void testCitiesPerProvince() throws AppException {
		CityRegistry t = CityRegistry.getInstance();

		for (int i = 1; i <= 33; i++) {
			t.addProvince(i, "省" + i);
			District iProvince = t.getProvince(i - 1);
			if (i % 2 != 0) {
				for (int j = 0; j < 20; j++) {
					// Cities are attached with addChild rather than addCity; city j gets id j and
					// priority j * 2.
					iProvince.addChild(new District(j, j * 2, "市" + j));
				}
			}
		}

		for (int i = 1; i <= 33; i++) {
			// getCities takes the insertion index, so i - 1 reaches province i; even provinces got
			// no children and must report size 0.
			Vector cities = t.getCities(i - 1);
			if (i % 2 == 0) {
				Assertion.a("该省下应当没有城市", 0, cities.size());
			} else {
				Assertion.a("该省下城市数目验证", 20, cities.size());
				for (int j = 0; j < 20; j++) {
					District city = (District) cities.elementAt(j);
					Assertion.a("验证城市ID", j, city.id);
					Assertion.a("验证城市优先级", j * 2, city.code);
					Assertion.a("验证城市中文名称", "市" + j, city.name);
				}
			}
		}

	}

	private static void testSingleProvince() throws AppException {
		CityRegistry t = CityRegistry.getInstance();
		t.addProvince(1, "省0");
		District province = t.getProvince(0);
		Assertion.b("应当能找到该省", province);
		Assertion.a("验证省中文名称", "省0", province.name);
		Assertion.a("应当只有一个省记录", 1, t.getProvinces().size());
	}

	private static void testIndexOutOfBounds() throws AppException {
		CityRegistry t = CityRegistry.getInstance();
		for (int i = 1; i <= 33; i++) {
			t.addProvince(i, "省" + i);
		}
		try {
			// 33 provinces fill indices 0 to 32, so 34 is past the end and must raise
			// ArrayIndexOutOfBoundsException.
			t.getProvince(34);
			Assertion.a("index越界时会出异常！");
		} catch (ArrayIndexOutOfBoundsException e) {
			Assertion.a(true);
		}
	}

	private static void testProvinceName() throws AppException {
		CityRegistry t = CityRegistry.getInstance();
		for (int i = 1; i <= 33; i++) {
			t.addProvince(i, "省" + i);
		}

		// Index 32 is the last of 33 provinces, the one added with i = 33, hence the expected name
		// 省33.
		District province = t.getProvince(32);

		Assertion.a("验证中文名", "省" + 33,
				province.name);
	}
}
