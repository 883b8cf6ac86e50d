package com.draletro.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import platform.TraffPlatform;

/**
 * 以普通表单POST到平台替身
 */
class HttpConnectTest {

	@Test
	void postFormAndReadReply() throws Exception {
		HttpServer server = TraffPlatform.start(0, "k1");
		try {
			HttpConnect hc = new HttpConnect("http://127.0.0.1:" + server.getAddress().getPort() + "/echo.htm");
			hc.addParameter("a", "1");
			hc.addParameter("b", "x");
			// The platform signs the values sorted by field name, each followed by ^, then the
			// key: a=1, b=x gives "1^x^k1".
			hc.addParameter("sign", MD5.digestAsHex("1^x^k1".getBytes("UTF-8")));
			hc.sendMsg();
			String r = hc.receMsg();
			hc.closeStream();
			// endsWith is used because the reply starts with the 32-character MD5 of the JSON.
			assertTrue(r.endsWith("{\"service\":\"echo\",\"a\":\"1\",\"b\":\"x\"}"), r);
		} finally {
			server.stop(0);
		}
	}
}
