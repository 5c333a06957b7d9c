package com.solsatra.android2d.iap.utils;

import android.net.Uri;

import com.solsatra.android.GAND.GloftFIEF.R;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * One request at a time through an HttpRequestTask, which the caller polls with isDone. Its
 * status: 0 when an answer came, the HTTP status for 304, 403 and 429, -2 when the network failed,
 * -100 when the request failed otherwise.
 */
public final class HttpRequest
{
	/** "TextHtml" or "TextPlain" ask the server for that text form. */
	public static String textMode = "";
	/**
	 * Shared by all requests; each send replaces it.
	 */
	private static RequestResult result = new RequestResult();

	public static final class Response
	{
		public String content;
	}

	public long startTime;
	private final DeviceInfo info;
	private final HttpRequestTask task;
	private final Response response = new Response();
	private int status;
	private String nonce;
	private String inAppHash;

	public HttpRequest(DeviceInfo info, boolean keepAlive)
	{
		this(info, keepAlive, "");
	}

	public HttpRequest(DeviceInfo info, boolean keepAlive, String acceptEncoding)
	{
		this.info = info;
		task = new HttpRequestTask(this, keepAlive, acceptEncoding == null ? "" : acceptEncoding);
	}

	/**
	 * The proxy of the request under way.
	 */
	public static RequestResult getResult()
	{
		return result;
	}

	/**
	 * Called before the device's facts are read: DeviceInfo reads them fresh.
	 */
	public static void prepareDeviceInfo()
	{
		DeviceInfo.initialize();
	}

	public final void request(String url)
	{
		send(url, "");
	}

	/**
	 * Asks for the carrier profiles.
	 */
	public final void start()
	{
		request(AndroidHelper.getString(R.string.k_carrierProfilesURL));
	}

	/**
	 * Asks for the content feed (the items' base amounts).
	 */
	public final void startContentRequest()
	{
		request(AndroidHelper.getString(R.string.k_carrierContentURL));
	}

	/**
	 * The body goes in the query, as the task sends every request as a GET.
	 */
	public final void post(String url, String body)
	{
		try {
			// If encoding fails, the body goes as it is.
			send(url, URLEncoder.encode(body, "UTF-8"));
		} catch (Exception e) {
			send(url, body);
		}
	}

	/**
	 * The UMP and Shenzhoufu calls: a GET of the URL with the values in order (v=..&v=..; a null
	 * goes empty). Their answers are read with getResponseFields.
	 */
	public final void sendPurchaseRequest(String url, String... values)
	{
		StringBuilder query = new StringBuilder();
		for (String value : values)
			query.append(query.length() == 0 ? "v=" : "&v=").append(value == null ? "" : Uri.encode(value));
		send(url, query.toString());
	}

	public final void sendVerifyRequest(String url, String... values)
	{
		sendPurchaseRequest(url, values);
	}

	public final void queryPurchaseStatus(String url, String... values)
	{
		sendPurchaseRequest(url, values);
	}

	private void send(String url, String query)
	{
		RequestResult proxy = new RequestResult();
		// The proxy counts only with a server name and a port above 0; a missing or bad port gives
		// -1.
		proxy.success = AndroidHelper.isNotEmpty(info.proxyServer) && AndroidHelper.toInt(info.proxyPort) > 0;
		proxy.message = info.proxyServer;
		proxy.code = AndroidHelper.toInt(info.proxyPort);
		result = proxy;
		// Starts at -100, so onResponse can tell that no error came; an error code set before the
		// answer is kept.
		status = -100;
		// Clears the last answer, so a read during this request cannot see it.
		response.content = null;
		inAppHash = null;
		startTime = System.currentTimeMillis();
		task.sendRequest(url, query);
	}

	public final boolean isDone()
	{
		return !task.isInProgress();
	}

	public final int getStatus()
	{
		return status;
	}

	/**
	 * The answer's lines once the request is done (none when nothing came), else null.
	 */
	public final String[] getResponseFields()
	{
		if (!isDone())
			return null;
		// Split on \n only; an answer with \r\n keeps a \r at each line's end.
		return response.content == null ? new String[0] : response.content.split("\n");
	}

	public final Response getResponse()
	{
		return response;
	}

	/**
	 * A field of the JSON answer, or null.
	 */
	public final String getField(String name)
	{
		try {
			// Non-JSON text, or no answer at all, gives null.
			return new JSONObject(response.content).optString(name, null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The nonce sent with the request, which the answer's signature covers.
	 */
	public final void setRequestToken(String token)
	{
		nonce = token;
	}

	final String getNonce()
	{
		return nonce;
	}

	final void setInAppHash(String hash)
	{
		inAppHash = hash;
	}

	public final String getSignedHeader()
	{
		return nonce;
	}

	public final String getSignedBody()
	{
		return response.content;
	}

	public final String getSignature()
	{
		return inAppHash;
	}

	final void onError(int code)
	{
		status = code;
	}

	final void onResponse(String content)
	{
		if (status == -100)
			status = 0;
		response.content = content;
	}
}
