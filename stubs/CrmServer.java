/*
 * Stand-in for the game's online services server, which can't be had: the config ("hestia"), the
 * player profiles, asset URLs, the CRM's popup files and device info. A small server on the JDK's
 * own HTTP server that answers from its own data:
 *
 *   GET /config                the config built from tags, popups and items, with its expiry and
 *                              Etag; 304 when If-None-Match holds that Etag; with valid_after,
 *                              404 (it holds no later config)
 *   GET /asset?name=N          the URL of asset N on this server
 *   GET /popup/ID              the popup page of ID, 404 for an ID that the config doesn't have
 *   POST /device               keeps the device info sent with a credential
 *   GET /profile/me            the credential's profile, 404 until one is set
 *   POST /profile/me           op=set with key and value sets a field, op=set with value (a JSON
 *                              object) replaces the profile, op=merge merges it in
 *   DELETE /profile/me         deletes the profile
 *
 * Every request names its player by the form value "credential"; a new profile holds it.
 * Start: java stubs/CrmServer.java [port]   (18090 is the app's k_crm_url)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CrmServer {
	public final List<String> tags = new ArrayList<>(List.of("spring"));
	public final List<String> popups = new ArrayList<>(List.of("p1", "p2"));
	/** Offline prices and the billing's catalog: item, quantity, price in EUR, billing types (a,b). */
	public final List<String[]> items = new ArrayList<>(List.<String[]>of(new String[] {"cash_small", "100", "0.99", "sms"}));
	/** The catalog's billing method fields of each type, beside type, price, currency and texts. */
	public final Map<String, String> methods = Map.of("sms", "\"profile_id\":\"1\",\"number\":\"84000\"",
			"wapcc", "\"url\":\"http://localhost:18093/wap/pay?m=cc\"", "wappaypal", "\"url\":\"http://localhost:18093/wap/pay?m=paypal\"",
			"wapamazon", "\"url\":\"http://localhost:18093/wap/pay?m=amazon\"", "cc", "\"url\":\"http://localhost:18093/cc/pay\"",
			"http", "\"url\":\"http://localhost:18093/http/purchase\"",
			"ump", "\"vendor\":\"http://localhost:18093/ump/token\",\"game_name\":\"http://localhost:18093/ump/verify\","
					+ "\"footer\":\"7\",\"device_id\":\"84001\",\"session_key\":\"84002\",\"sms_text\":\"Send the order SMS?\","
					+ "\"sms_number\":\"Send the confirmation SMS?\"",
			"shenzhoufu", "\"vendor\":\"http://localhost:18093/szf/order\",\"game_name\":\"http://localhost:18093/szf/status\","
					+ "\"footer\":\"7\",\"notify_text\":\"Pay with your phone's account?\"");
	/** The billing's limit server that the catalog names. */
	public String limitUrl = "http://localhost:18093/limit";
	/** The config's expiry: a day after the server started. */
	public Date expiry = new Date(System.currentTimeMillis() + 86400000L);
	/** Profiles as JSON fields (name to JSON value) by credential. */
	public final Map<String, Map<String, String>> profiles = new LinkedHashMap<>();
	/** The device info sent, by credential. */
	public final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
	private final HttpServer server;

	public CrmServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				answer(exchange, 400, e.toString());
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new CrmServer(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
		System.out.println("CrmServer: http://localhost:" + (args.length > 0 ? args[0] : "18090") + "/");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = readForm(exchange);
		String credential = form.get("credential");
		String method = exchange.getRequestMethod();
		if (path.equals("/config")) {
			String config = config();
			String etag = Integer.toHexString(config.hashCode());
			if (form.get("valid_after") != null) {
				answer(exchange, 404, "");
			} else if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
				answer(exchange, 304, null);
			} else {
				exchange.getResponseHeaders().set("Etag", etag);
				answer(exchange, 200, config);
			}
		} else if (path.equals("/asset")) {
			answer(exchange, 200, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + form.get("name"));
		} else if (path.startsWith("/popup/") && popups.contains(path.substring(7))) {
			answer(exchange, 200, "<html><body><h1>" + path.substring(7) + "</h1></body></html>");
		} else if (path.equals("/device") && method.equals("POST")) {
			devices.put(credential, form);
			answer(exchange, 200, "");
		} else if (path.equals("/profile/me")) {
			Map<String, String> profile = profiles.get(credential);
			if (method.equals("DELETE")) {
				answer(exchange, profiles.remove(credential) == null ? 404 : 200, "");
			} else if (method.equals("POST")) {
				if (profile == null || (form.get("key") == null && "set".equals(form.get("op")))) {
					profile = new LinkedHashMap<>();
					profile.put("credential", quote(credential));
					profiles.put(credential, profile);
				}
				if (form.get("key") != null) {
					profile.put(form.get("key"), jsonValue(form.get("value")));
				} else {
					profile.putAll(parseObject(form.get("value")));
				}
				answer(exchange, 200, "");
			} else if (profile == null) {
				answer(exchange, 404, "");
			} else {
				answer(exchange, 200, object(profile));
			}
		} else {
			answer(exchange, 404, "");
		}
	}

	/** The config JSON from this server's data. */
	public String config() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		List<String> rules = new ArrayList<>();
		for (String popup : popups) {
			rules.add("{\"id\":\"popup_" + popup + "\",\"type\":\"popup\",\"frequency\":\"1\",\"popup_id\":" + quote(popup)
					+ ",\"pointcuts\":[{\"p\":\"launch\"}]}");
		}
		List<String> prices = new ArrayList<>();
		List<String> iap = new ArrayList<>();
		for (String[] item : items) {
			String price = "[{\"currency\":\"EUR\",\"amount\":" + quote(item[2]) + "}]";
			prices.add("{\"item\":" + quote(item[0]) + ",\"quantity\":" + item[1] + ",\"replaced_quantity\":" + item[1]
					+ ",\"category\":[\"cash\"],\"billing_methods\":[{\"type\":\"sms\",\"name\":\"SMS\",\"price\":" + price + "}]}");
			List<String> billing = new ArrayList<>();
			for (String type : item[3].split(",")) {
				billing.add("{\"type\":" + quote(type) + ",\"price\":" + quote(item[2]) + ",\"currency\":\"EUR\"," + methods.get(type)
						+ ",\"texts\":{\"purchase_confirm\":" + quote("Buy " + item[1] + " cash for " + item[2] + " EUR?")
						+ ",\"ok\":\"Buy\",\"later\":\"Later\"}}");
			}
			iap.add("{\"item\":" + quote(item[0]) + ",\"type\":\"cash\",\"quantity\":" + item[1] + ",\"name\":" + quote(item[1] + " cash")
					+ ",\"price\":" + price + ",\"billing_methods\":" + billing + "}");
		}
		List<String> tagList = new ArrayList<>();
		for (String tag : tags) {
			tagList.add(quote(tag));
		}
		return "{\"expiry\":" + quote(format.format(expiry)) + ",\"tags\":" + tagList + ",\"pointcut_actions\":" + rules
				+ ",\"offline_store\":{\"prices\":" + prices + "},\"iap\":{\"limit_url\":" + quote(limitUrl) + ",\"platform_id\":\"6686\""
				+ ",\"texts\":{\"tnc_title\":\"Terms\",\"legal\":\"Paid by SMS.\"},\"items\":" + iap + "}}";
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static String object(Map<String, String> fields) {
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, String> field : fields.entrySet()) {
			json.append(json.length() > 1 ? "," : "").append(quote(field.getKey())).append(':').append(field.getValue());
		}
		return json.append('}').toString();
	}

	/** A JSON value as the client sent it: numbers, true, false, objects and arrays as they are, other text as a string. */
	static String jsonValue(String value) {
		return value.matches("-?\\d+(\\.\\d+)?|true|false|\\{.*\\}|\\[.*\\]") ? value : quote(value);
	}

	/** The fields of a JSON object, each value as its JSON text. */
	static Map<String, String> parseObject(String json) {
		Map<String, String> fields = new LinkedHashMap<>();
		int pos = json.indexOf('{') + 1;
		while (true) {
			pos = skipSpace(json, pos);
			if (json.charAt(pos) == '}') {
				return fields;
			}
			int keyEnd = endOf(json, pos);
			String key = json.substring(pos + 1, keyEnd - 1).replace("\\\"", "\"").replace("\\\\", "\\");
			int start = skipSpace(json, json.indexOf(':', keyEnd) + 1);
			int end = endOf(json, start);
			fields.put(key, json.substring(start, end).trim());
			pos = skipSpace(json, end);
			if (json.charAt(pos) == ',') {
				pos++;
			}
		}
	}

	private static int skipSpace(String json, int pos) {
		while (Character.isWhitespace(json.charAt(pos))) {
			pos++;
		}
		return pos;
	}

	/** The end of the JSON value that starts at pos: a string, an object or array, or a literal. */
	private static int endOf(String json, int pos) {
		int depth = 0;
		boolean inString = false;
		for (int i = pos; i < json.length(); i++) {
			char c = json.charAt(i);
			if (inString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					inString = false;
					if (depth == 0) {
						return i + 1;
					}
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{' || c == '[') {
				depth++;
			} else if (c == '}' || c == ']') {
				if (depth == 0) {
					return i;
				}
				if (--depth == 0) {
					return i + 1;
				}
			} else if (c == ',' && depth == 0) {
				return i;
			}
		}
		return json.length();
	}

	/** The form values of the query and, for a POST, of the body. */
	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		String text = (query == null ? "" : query) + "&" + body.toString("UTF-8");
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, body == null || bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
