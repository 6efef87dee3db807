/*
 * Stand-in for the maker's banner (ad) server, on this machine. It answers
 * GET /index.php?packagename=<the app it serves>&lang=<language> with 200 and a small banner
 * page whose links call the app's page interface (JsObject), and 404 to anything else.
 * The app asks http://banner.shop.example/, which a hosts file points at 127.0.0.1
 * (src/test/hosts, see the README). Run: java -cp target/classes bannerserver.BannerServer [port]
 */
package bannerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class BannerServer {

	static final String PAGE = "<html><body style=\"background:#fce;text-align:center\">\n"
			+ "<p>Get the full version</p>\n"
			+ "<p><a href=\"javascript:JsObject.BillingOpen('subscriptions001')\">Subscribe</a></p>\n"
			+ "<p><a href=\"javascript:JsObject.SettingOpen()\">Settings</a></p>\n"
			+ "<p><a href=\"javascript:JsObject.ActivityClose()\">Close</a></p>\n"
			+ "</body></html>\n";

	private final HttpServer server;

	/** Serves the banner of the app packageName on 127.0.0.1:port. */
	public BannerServer(int port, final String packageName) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, packageName));
		server.start();
	}

	private static void answer(HttpExchange exchange, String packageName) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		boolean banner = exchange.getRequestMethod().equals("GET")
				&& exchange.getRequestURI().getPath().equals("/index.php")
				&& packageName.equals(query.get("packagename")) && query.containsKey("lang");
		byte[] body = (banner ? PAGE : "Not found\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(banner ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new BannerServer(port, "uistore.fieldsystem.princessclock_free");
		System.out.println("Banner server stand-in on 127.0.0.1:" + port);
	}
}
