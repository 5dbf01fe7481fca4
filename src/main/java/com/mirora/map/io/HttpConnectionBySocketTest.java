/*
 * Exercises HttpUtil's parsing on fixed strings, with no network traffic: status codes from
 * HTTP/1.0 and HTTP/1.1 status lines, header lookup by name in two letter cases, and host
 * extraction from a URL. a maps indices 0 to 3 onto the four checks, matching the 4 given to the
 * superclass. Each check builds its own input, so they need no particular order.
 */
package com.mirora.map.io;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.HttpUtil;

public class HttpConnectionBySocketTest extends TestCase {
	public HttpConnectionBySocketTest() {
		super(4, "HttpConnectionBySocketTest");
	}

	public final void a(int i) throws Throwable {
		switch (i) {
		case 0:
			checkHttp11ResponseCode();
			break;
		case 1:
			checkServerHeaderCase();
			break;
		case 2:
			checkHostNameResolution();
			break;
		case 3:
			checkHttp10ResponseCode();
			break;
		}
	}
	
	private static void checkHttp10ResponseCode() throws AppException {
		// This header block is the same as the HTTP/1.1 one except for the version token, so only
		// that token changes between the two status-code checks; the expected 206 follows the
		// version on the status line.
		final String RESPONSE_HEADER = "HTTP/1.0 206 Partial Content\r\n"
			+ "Server: Apache-Coyote/1.1\r\n"
			+ "ETag: W/159684-1230340356000\r\n"
			+ "Last-Modified: Sat, 27 Dec 2008 01:12:36 GMT\r\n"
			+ "Content-Range: bytes 159682-159683/159684\r\n"
			+ "Content-Length: 2\r\n"
			+ "Date: Wed, 14 Jan 2009 13:32:09 GMT\r\n"
			+ "\r\n";
		int statusCode = HttpUtil.parseStatusCode(RESPONSE_HEADER);
		Assertion.a("验证responde code", 206, statusCode);
	}
	
	private static void checkHostNameResolution() throws AppException {
		final String url = "http://download.mapvendor.example/mapapp/1.5J/index.7.tkm";
		String host = HttpUtil.extractHost(url);
		Assertion.a("验证主机名解析", "download.mapvendor.example", host);
	}

	private static void checkServerHeaderCase() throws AppException {
		final String RESPONSE_HEADER = "HTTP/1.1 206 Partial Content\r\n"
			+ "Server: Apache-Coyote/1.1\r\n"
			+ "ETag: W/159684-1230340356000\r\n"
			+ "Last-Modified: Sat, 27 Dec 2008 01:12:36 GMT\r\n"
			+ "Content-Range: bytes 159682-159683/159684\r\n"
			+ "Content-Length: 2\r\n"
			+ "Date: Wed, 14 Jan 2009 13:32:09 GMT\r\n"
			+ "\r\n";
		String value = HttpUtil.getHeaderValue(RESPONSE_HEADER, "Server");
		Assertion.a("验证Server", "Apache-Coyote/1.1", value);
		
		
		// The same lookup with an all-lowercase name is expected to find the "Server:" line too,
		// so getHeaderValue has to match header names regardless of case.
		value = HttpUtil.getHeaderValue(RESPONSE_HEADER, "server");
		Assertion.a("验证Server小写时的测试", "Apache-Coyote/1.1", value);
	}

	private static void checkHttp11ResponseCode() throws AppException {
		final String RESPONSE_HEADER = "HTTP/1.1 206 Partial Content\r\n"
			+ "Server: Apache-Coyote/1.1\r\n"
			+ "ETag: W/159684-1230340356000\r\n"
			+ "Last-Modified: Sat, 27 Dec 2008 01:12:36 GMT\r\n"
			+ "Content-Range: bytes 159682-159683/159684\r\n"
			+ "Content-Length: 2\r\n"
			+ "Date: Wed, 14 Jan 2009 13:32:09 GMT\r\n"
			+ "\r\n";
		int statusCode = HttpUtil.parseStatusCode(RESPONSE_HEADER);
		Assertion.a("验证responde code", 206, statusCode);
	}
	
}
