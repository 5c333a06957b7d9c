/*
 * Stand-in for the welcome (news) page server, which can't be had: it answers the splash screen's
 * page request with the page of the game that asks, holding one image with a usemap, and serves
 * that image.
 *
 *   GET /welcome?data=D&enc=1   D is the request's query in URL-safe Base64 (the app's
 *                               DataEncoder); the page of the game named by its from value, sized
 *                               by its width and height; 404 for a game it has no page for
 *   GET /images/news.png        the page's image, a solid PNG
 *
 * Start: java stubs/WelcomeServer.java [port]   (18092 is the app's k_welcome_url)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class WelcomeServer {
	/** The games (IGP codes) that have a page. */
	public final Set<String> games = new HashSet<>(Set.of("FIEF"));
	/** The decoded queries of the page requests, in order. */
	public final List<Map<String, String>> requests = new ArrayList<>();
	/** A page to answer instead of the game's, when set. */
	public String page;
	private final HttpServer server;

	public WelcomeServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				answer(exchange, 400, "text/plain", e.toString().getBytes("UTF-8"));
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new WelcomeServer(args.length > 0 ? Integer.parseInt(args[0]) : 18092);
		System.out.println("WelcomeServer: http://localhost:" + (args.length > 0 ? args[0] : "18092") + "/welcome");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String local = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (path.equals("/welcome")) {
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			if ("1".equals(query.get("enc"))) {
				query = parse(new String(Base64.getUrlDecoder().decode(query.get("data")), "UTF-8"));
			}
			requests.add(query);
			if (!games.contains(query.get("from"))) {
				answer(exchange, 404, "text/html", new byte[0]);
				return;
			}
			String page = this.page != null ? this.page : "<html><body>\n"
					+ "<img src=\"" + local + "/images/news.png\" width=\"" + query.get("width") + "\" height=\""
					+ query.get("height") + "\" usemap=\"#news\">\n"
					+ "<map name=\"news\"><area shape=\"rect\" coords=\"0,0," + query.get("width") + "," + query.get("height")
					+ "\" href=\"link:" + local + "/news?lang=" + query.get("lang") + "\"></map>\n"
					+ "</body></html>\n";
			answer(exchange, 200, "text/html", page.getBytes("UTF-8"));
		} else if (path.equals("/images/news.png")) {
			answer(exchange, 200, "image/png", image());
		} else {
			answer(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** The page's image: a solid blue PNG. */
	public static byte[] image() throws IOException {
		BufferedImage image = new BufferedImage(16, 10, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 16; x++) {
				image.setRGB(x, y, new Color(40, 80, 200).getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> values = new LinkedHashMap<>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
