package com.solsatra.android2d.iap.utils;

import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Sends requests one after the other on a thread of its own: a POST when there is a body, else a
 * GET, with the headers given as a JSON object. The handler gets a Bundle: "a4" the answer's body,
 * "a5" 1 for an answer and 2 for an HTTP error or a failure, "a6" the status.
 */
public final class RequestQueue implements Runnable
{
	private static RequestQueue instance;
	private final LinkedBlockingQueue<Object[]> requests = new LinkedBlockingQueue<Object[]>();

	/**
	 * Synchronized, so only one worker thread starts. The thread is a daemon and does not keep the
	 * process alive.
	 */
	public static synchronized RequestQueue getInstance()
	{
		if (instance == null) {
			instance = new RequestQueue();
			Thread worker = new Thread(instance);
			worker.setDaemon(true);
			worker.start();
		}
		return instance;
	}

	public final void enqueue(String url, String body, String headers, BundleHandler handler)
	{
		requests.add(new Object[] { url, body, headers, handler });
	}

	@Override
	public final void run()
	{
		while (true) {
			Object[] request;
			try {
				// An interrupt ends the worker; instance stays set, so no new worker starts.
				request = requests.take();
			} catch (InterruptedException e) {
				return;
			}
			Bundle bundle = new Bundle();
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL((String) request[0]).openConnection();
				String body = (String) request[1];
				String headers = (String) request[2];
				if (AndroidHelper.isNotEmpty(headers)) {
					JSONObject fields = new JSONObject(headers);
					for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
						String key = keys.next();
						connection.setRequestProperty(key, fields.getString(key));
					}
				}
				// Only a non-empty body makes a POST, as setDoOutput switches the connection from
				// GET.
				if (AndroidHelper.isNotEmpty(body)) {
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				int status = connection.getResponseCode();
				// Status 400 and above reads the error stream, which can be null; that gives an
				// empty body.
				InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
				bundle.putString("a4", in == null ? "" : AndroidHelper.readFully(in));
				bundle.putInt("a5", status < 400 ? 1 : 2);
				bundle.putInt("a6", status);
				connection.disconnect();
			} catch (Exception e) {
				// On a failure a4 is absent and a6 is -2.
				bundle.putInt("a5", 2);
				bundle.putInt("a6", -2);
			}
			((BundleHandler) request[3]).handleBundle(bundle);
		}
	}
}
