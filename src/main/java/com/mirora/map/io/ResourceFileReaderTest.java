/*
 * Reads /cityinfo.txt through ResourceLoader.readResource, decodes the bytes as UTF-8 and checks
 * that the text contains 北京.
 */
package com.mirora.map.io;

import java.io.IOException;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.ResourceLoader;

public class ResourceFileReaderTest extends TestCase {

	public ResourceFileReaderTest() {
		super(1, "ResourceFileReaderTest");
	}

	public final void a(int i) throws Throwable {
		switch (i) {
		case 0:
			checkCityNameResource();
			break;
		}
	}
	
	private static void checkCityNameResource() throws IOException, AppException {
		byte[] bytes = ResourceLoader.readResource("/cityinfo.txt");
		String text = new String(bytes, "UTF-8");
		Assertion.a("应当包含指定城市名称！", text.indexOf("北京") >= 0);
	}

}
