package com.draletro.rest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import com.draletro.commondata.AbstractCommonData;
import com.draletro.commondata.CommonData;
import com.draletro.commondata.CommonDataElement;
import com.draletro.exception.InstanceDataException;
import com.sun.net.httpserver.HttpServer;

import platform.TraffPlatform;

/**
 * 在平台替身上带签名地调用服务
 */
class TraffRestTest {

	@Test
	void runServiceSignedAndChecked() throws Exception {
		HttpServer server = TraffPlatform.start(0, "k1");
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			CommonData req = new CommonData();
			// The space and the ampersand check that form values are encoded, since the platform
			// splits the body on &.
			req.put("name", new CommonDataElement("string", "张三 & 李四"));
			// Month 11 is December because Calendar months start at 0. The reply echoes the date
			// as yyyy-MM-dd HH:mm:ss.
			req.put("time", new CommonDataElement("date", new GregorianCalendar(2026, 11, 12, 8, 30, 5).getTime()));

			AbstractCommonData r = new TraffRest(url, "k1", "UTF-8").runService("query", req);
			assertEquals("query", r.get("service").getValue());
			assertEquals("张三 & 李四", r.get("name").getValue());
			assertEquals("2026-12-12 08:30:05", r.get("time").getValue());

			// With key k2 neither the request signature nor the reply signature matches, and
			// runService must throw.
			assertThrows(InstanceDataException.class, () -> new TraffRest(url, "k2", "UTF-8").runService("query", req));
		} finally {
			server.stop(0);
		}
	}
}
