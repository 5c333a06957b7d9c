/*
 * Stand-in for the tracking services, which can't be had: the config server that names the
 * tracking and device-id servers, the event tracking server (ETS) and the global device id server.
 * A small server on the JDK's own HTTP server:
 *
 *   GET|POST /config/NAME          {"etsv2":"<this server>/ets","gdid":"<this server>/gdid"}
 *   POST /ets                      a package of events: 998 when X-ETS-sha1 is not the SHA-1 of
 *                                  the body, else the code set in code (200 by default); a package
 *                                  answered 200 is kept in packages, with X-ETS-delay: delay when
 *                                  delay is set
 *   GET|POST /gdid/assign_global_id/?cid=..&hdidfv=..   the device's global id: a new one for a
 *                                  device (hdidfv, else aid) it hasn't seen, the same one again
 *
 * The app asks for its config at a fixed host; Java's proxy settings send it here, while the
 * URLs this server gives are reached directly.
 * Start: java stubs/TrackingServer.java [port]   (18091 by default), and run the app with
 * -Dhttp.proxyHost=localhost -Dhttp.proxyPort=18091
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackingServer {
	/** The status that /ets answers to a package with a good digest. */
	public volatile int code = 200;
	/** The seconds of X-ETS-delay sent with a 200, none when 0. */
	public volatile int delay = 0;
	/** The bodies of the packages answered 200, in order. */
	private final List<String> packages = new ArrayList<>();
	/** How many packages were posted, whatever the answer. */
	public volatile int posts = 0;
	/** The global ids by device. */
	public final Map<String, String> ids = new LinkedHashMap<>();
	private final HttpServer server;
	private final int port;

	public TrackingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		this.port = server.getAddress().getPort();
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				answer(exchange, 400, e.toString());
			}
		});
		server.start();
	}

	public int getPort() {
		return port;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		TrackingServer server = new TrackingServer(args.length > 0 ? Integer.parseInt(args[0]) : 18091);
		System.out.println("TrackingServer: http://localhost:" + server.getPort() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		String local = "http://localhost:" + port;
		if (path.startsWith("/config/")) {
			answer(exchange, 200, "{\"etsv2\":\"" + local + "/ets\",\"gdid\":\"" + local + "/gdid\"}");
		} else if (path.equals("/ets") && exchange.getRequestMethod().equals("POST")) {
			int status;
			synchronized (this) {
				posts++;
				status = !sha1Hex(body).equals(exchange.getRequestHeaders().getFirst("X-ETS-sha1")) ? 998 : code;
				if (status == 200) {
					packages.add(body);
				}
			}
			if (status == 200 && delay > 0) {
				exchange.getResponseHeaders().set("X-ETS-delay", "" + delay);
			}
			answer(exchange, status, "");
		} else if (path.equals("/gdid/assign_global_id/")) {
			Map<String, String> query = new LinkedHashMap<>();
			for (String pair : (exchange.getRequestURI().getRawQuery() + "").split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			String device = query.getOrDefault("hdidfv", query.get("aid"));
			if (query.get("cid") == null || device == null) {
				answer(exchange, 400, "");
				return;
			}
			String id;
			synchronized (this) {
				id = ids.computeIfAbsent(device, key -> "gdid-" + (ids.size() + 1));
			}
			answer(exchange, 200, id);
		} else {
			answer(exchange, 404, "");
		}
	}

	/** The packages answered 200, in order. */
	public synchronized List<String> received() {
		return new ArrayList<>(packages);
	}

	static String sha1Hex(String text) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
