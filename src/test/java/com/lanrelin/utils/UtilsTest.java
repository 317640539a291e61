/*
 * Runs Utils.sendHttp against a JDK HttpServer and checks its result list: status first, then
 * body, with the two call forms differing in how lines are joined. After the server stops, the
 * status is "-1".
 */
package com.lanrelin.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class UtilsTest {

	@Test
	void sendHttpReportsStatusBodyAndFailure() throws Exception {
		// Port 0 lets the system pick a free port, read back for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok", exchange -> {
			byte[] body = "a\nb\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals(List.of("200", "a\nb"), Utils.sendHttp("get", base + "/ok", 5000));
			assertEquals(List.of("404", "Not Found"), Utils.sendHttp("get", base + "/missing", 5000));
			// The trailing 0 joins lines with nothing, so "a\nb\n" becomes "ab" and a 404 gives an
			// empty body.
			assertEquals(List.of("200", "ab"), Utils.sendHttp("get", base + "/ok", 5000, 0));
			assertEquals(List.of("404", ""), Utils.sendHttp("get", base + "/missing", 5000, 0));
		} finally {
			server.stop(0);
		}

		// The server is stopped, so the connection fails; only the leading "-1" is checked here.
		List<String> failed = Utils.sendHttp("get", base + "/ok", 5000);
		assertEquals(2, failed.size());
		assertEquals("-1", failed.get(0));
		assertEquals(List.of("-1"), Utils.sendHttp("get", base + "/ok", 5000, 0));
	}

}
