/*
 * Stand-in for the billing servers, which can't be had: the catalog feed, the spending limit
 * validation and the limit switch. A small server on the JDK's own HTTP server, answering from its
 * own data. It holds no key of the app's, so the feed goes out unsigned.
 *
 *   GET /feed           the catalog in the XML that the app reads (XmlFeedHandler), built from
 *                       items; gzipped when asked; with an ETag, and 304 for If-None-Match with it
 *   GET /limit?Q        Q is the app's "|item|price|currency|lang|device" (URL-encoded): 200 when
 *                       the price is within limit, else 403 with {code, message,
 *                       next_transaction_time, seconds_before_next_transaction}
 *   GET /checklimit     {"enabled":"true"} while checkEnabled, else {"enabled":"false"}
 *   GET /profiles       the carrier profiles XML (<profiles><profile id>...) of the SIM's country:
 *                       those whose MCC begins the X-SimOperator header (all without one)
 *   GET /content        the freemium feed: the items' base amounts and contents
 *   GET /ump/token?v=.. the UMP order (v: its values in order): lines "0", a new token and the
 *                       texts of the two SMS
 *   GET /szf/order?v=.. the Shenzhoufu order: lines "0" and a new transaction id
 *   GET /wap/pay?m=..   the web payments' link: a new token as ["token"]; with the page's
 *                       parameters (ggi=..), the payment page, a link to /success?&id=<new id>
 *   GET /cc/pay?..      the card payment page, the same
 *   GET /fraud, /limits, /wplimits
 *                       403 with {code, message}
 *   GET /ump/verify?v=.., /szf/status?v=.., /verify?purchase_id=.., /http/purchase?v=..
 *                       "0" once paid, which only a test sets; else 402 (unpaid)
 *
 * It keeps the headers of the last feed request, and the other calls. Start: java stubs/IapServer.java [port]
 * (18093 is the app's k_FeedURLSHOP)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public class IapServer {
	/** The catalog: id, type, amount, price (EUR), billing type. */
	public final List<String[]> items = new ArrayList<>(List.<String[]>of(new String[] {"cash_small", "cash", "100", "0.99", "sms"}));
	/** The carrier profiles: id, name, country as "Name(code:ISO:currency)", MCC, operator, MCC-MNC, tier, price. */
	public final List<String[]> profiles = new ArrayList<>(List.<String[]>of(
			new String[] {"101", "Telekom SMS", "Germany(49:DE:EUR)", "262", "Telekom", "26201", "1", "0.99"},
			new String[] {"201", "Orange SMS", "France(33:FR:EUR)", "208", "Orange", "20801", "1", "1.00"}));
	/** The highest price (EUR) that the limit validation lets through. */
	public volatile double limit = 100;
	public volatile boolean checkEnabled = true;
	/** Whether a verification or status call answers paid. */
	public volatile boolean paid;
	/** The calls but the feed's and the limit's: the path, a space and the values joined by '|'. */
	public final List<String> calls = new CopyOnWriteArrayList<>();
	/** The headers of the last feed request. */
	public volatile Map<String, List<String>> feedHeaders;
	private final HttpServer server;

	public IapServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				answer(exchange, 400, e.toString(), false);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new IapServer(args.length > 0 ? Integer.parseInt(args[0]) : 18093);
		System.out.println("IapServer: http://localhost:" + (args.length > 0 ? args[0] : "18093") + "/feed");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		if (path.equals("/feed")) {
			feedHeaders = exchange.getRequestHeaders();
			String feed = feed();
			String etag = Integer.toHexString(feed.hashCode());
			if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
				answer(exchange, 304, null, false);
				return;
			}
			exchange.getResponseHeaders().set("ETag", etag);
			String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			answer(exchange, 200, feed, encoding != null && encoding.contains("gzip"));
		} else if (path.equals("/limit") && query != null) {
			String[] fields = URLDecoder.decode(query.split("&")[0], "UTF-8").split("\\|");
			double price = Double.parseDouble(fields[2]);
			if (price <= limit) {
				answer(exchange, 200, "{}", false);
			} else {
				answer(exchange, 403, "{\"code\":\"over_limit\",\"message\":\"This purchase of " + fields[2] + " " + fields[3]
						+ " is above your limit of " + limit + " " + fields[3] + ".\",\"next_transaction_time\":\"0\","
						+ "\"seconds_before_next_transaction\":\"0\"}", false);
			}
		} else if (path.equals("/profiles")) {
			// only the profiles of the SIM's country (its MCC), as the app sends it
			String sim = exchange.getRequestHeaders().getFirst("X-SimOperator");
			StringBuilder xml = new StringBuilder("<profiles>");
			for (String[] profile : profiles) {
				if (sim == null || sim.startsWith(profile[3])) {
					xml.append("<profile id=\"").append(profile[0]).append("\"><name>").append(profile[1]).append("</name><delivery-type>SMS</delivery-type><country>")
							.append(profile[2]).append("</country><mcc>").append(profile[3]).append("</mcc><carrier name=\"").append(profile[4]).append("\"><mccmnc>")
							.append(profile[5]).append("</mccmnc></carrier><price_point>").append(profile[6]).append("</price_point><currency_iso>EUR</currency_iso><game_price>")
							.append(profile[7]).append("</game_price><base_price>0.99</base_price><formatted_price>").append(profile[7])
							.append(" EUR</formatted_price><bonus>0</bonus><alias>FIEF</alias><server_number>84000</server_number></profile>");
				}
			}
			answer(exchange, 200, xml.append("</profiles>").toString(), false);
		} else if (path.equals("/content")) {
			StringBuilder xml = new StringBuilder("<freemium_feed>");
			for (String[] item : items) {
				xml.append("<base_amount type=\"").append(item[1]).append("\">").append(item[2]).append("</base_amount><content type=\"")
						.append(item[0]).append("\" id=\"").append(item[0]).append("\"><tier>1</tier><hard_currency_type>").append(item[1])
						.append("</hard_currency_type><hard_currency_price>").append(item[3]).append("</hard_currency_price></content>");
			}
			answer(exchange, 200, xml.append("</freemium_feed>").toString(), false);
		} else if (path.equals("/checklimit")) {
			answer(exchange, 200, "{\"enabled\":\"" + checkEnabled + "\"}", false);
		} else {
			List<String> values = new ArrayList<>();
			for (String value : (query == null ? "" : query).split("&"))
				values.add(URLDecoder.decode(value.substring(value.indexOf('=') + 1), "UTF-8"));
			calls.add(path + " " + String.join("|", values));
			String id = Long.toString(System.nanoTime(), 36);
			if (path.equals("/ump/token")) {
				answer(exchange, 200, "0\n" + id + "\nBUY " + id + "\nCONFIRM " + id, false);
			} else if (path.equals("/szf/order")) {
				answer(exchange, 200, "0\n" + id, false);
			} else if (path.equals("/wap/pay") && !query.contains("ggi=")) {
				answer(exchange, 200, "[\"" + id + "\"]", false);
			} else if (path.equals("/wap/pay") || path.equals("/cc/pay")) {
				answer(exchange, 200, "<html><body><a href=\"/success?&id=" + id + "\">Pay</a></body></html>", false);
			} else if (path.equals("/success")) {
				answer(exchange, 200, "<html><body>Thank you.</body></html>", false);
			} else if (List.of("/fraud", "/limits", "/wplimits").contains(path)) {
				answer(exchange, 403, "{\"code\":\"limit\",\"message\":\"Your spending limit is reached.\"}", false);
			} else if (List.of("/ump/verify", "/szf/status", "/verify", "/http/purchase").contains(path)) {
				answer(exchange, paid ? 200 : 402, paid ? "0" : "unpaid", false);
			} else {
				answer(exchange, 404, "", false);
			}
		}
	}

	/** The catalog feed from items. */
	public String feed() {
		StringBuilder xml = new StringBuilder("<catalog limit_url=\"http://localhost:18093/limit\">"
				+ "<text key=\"tnc_title\">Terms</text><text key=\"legal\">Paid by SMS.</text>");
		for (String[] item : items) {
			xml.append("<item item=\"").append(item[0]).append("\" type=\"").append(item[1]).append("\" quantity=\"").append(item[2])
					.append("\"><billing type=\"").append(item[4]).append("\" price=\"").append(item[3])
					.append("\" currency=\"EUR\" profile_id=\"1\"><text key=\"purchase_confirm\">Buy ").append(item[2]).append(' ')
					.append(item[1]).append(" for ").append(item[3]).append(" EUR?</text></billing></item>");
		}
		return xml.append("</catalog>").toString();
	}

	private static void answer(HttpExchange exchange, int code, String body, boolean gzip) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
		if (gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
				out.write(bytes);
			}
			bytes = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
