/*
 * Loads the city registry through CityInfoLoader.loadCityInfo and compares the district found for
 * id 1 against the name 北京, level 11 and a parent also named 北京. The 1 passed to the superclass
 * matches the single case that a dispatches.
 */
package com.mirora.map.io;

import java.io.IOException;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.CityInfoLoader;
import unnamed.CityRegistry;
import unnamed.District;

public class CityPropertyFileReaderTest extends TestCase {

	public CityPropertyFileReaderTest() {
		super(1, "CityPropertyFileReaderTest");
	}

	public final void a(int i) throws Throwable {
		switch(i) {
		case 0:
			checkCityInfo();
			break;
		}
	}
	
	private static void checkCityInfo() throws IOException, AppException {
		CityRegistry cityRegistry = CityInfoLoader.loadCityInfo();
		
		District beijing = cityRegistry.findCity(1);
		Assertion.a("北京", beijing.name);
		Assertion.a(11, beijing.level);
		Assertion.a("北京", beijing.parent.name);
	}

}
