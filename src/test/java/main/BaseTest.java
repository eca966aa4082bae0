/*
 * Uses a local HttpServer as the proxy. It answers 407 with a Basic challenge until a
 * Proxy-Authorization header arrives, then serves the matching file from stubs/server.
 */
package main;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class BaseTest {

	@Test
	public void readXMLGoesThroughTheProxyWithItsUser() throws Exception {
		List<String> seen = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system choose a free port.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
			seen.add(exchange.getRequestURI() + " " + auth);
			if (auth == null) {
				exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
				exchange.sendResponseHeaders(407, -1);
			}
			else {
				// The proxy receives an absolute URI, and its path, "/update.xml", picks the stub
				// file.
				byte[] body = Files.readAllBytes(Paths.get("stubs/server", exchange.getRequestURI().getPath()));
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		proxy.start();
		try {
			// The host uses the reserved .invalid domain, so the description can be fetched only
			// through the proxy.
			Base.readXML("http://updates.invalid/update.xml", new String[] {"127.0.0.1", "" + proxy.getAddress().getPort(), "bob", "secret"});

			assertEquals("04.02.00", Base.getLatestVersion());
			String basic = "Basic " + Base64.getEncoder().encodeToString("bob:secret".getBytes());
			// The last request must carry Basic credentials built from the configured user and
			// password.
			assertEquals("http://updates.invalid/update.xml " + basic, seen.get(seen.size() - 1));
		}
		finally {
			proxy.stop(0);
		}
	}
}
