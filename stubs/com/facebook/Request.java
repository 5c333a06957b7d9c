/*
 * Stand-in for the Facebook SDK (3.x), a sign-in service that is not rebuilt: Graph API requests,
 * answered from the stand-in's own graph. A GET of a path answers {"data":[the objects under it]};
 * a status update adds the post to me/feed and answers its id. Answers come on the main thread, as
 * the SDK gives them.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	/** The stand-in's graph: the objects under each path. */
	public static final Map<String, JSONArray> graph = new ConcurrentHashMap<>();

	private final String graphPath;
	private final String message;
	private final Callback callback;

	private Request(String graphPath, String message, Callback callback) {
		this.graphPath = graphPath;
		this.message = message;
		this.callback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(graphPath, null, callback);
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		return new Request("me/feed", message, callback);
	}

	/**
	 * Unlike the SDK, which returns a RequestAsyncTask and sends the batch to the Graph API, this
	 * answers each request at once from graph on the calling thread and posts only the callbacks.
	 */
	public static void executeBatchAsync(RequestBatch batch) {
		for (final Request request : batch.requests) {
			final Response response = request.answer();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (request.callback != null)
						request.callback.onCompleted(response);
				}
			});
		}
	}

	private Response answer() {
		try {
			JSONArray objects = graph.computeIfAbsent(graphPath, path -> new JSONArray());
			if (message == null)
				return new Response(new GraphObject(new JSONObject().put("data", objects)));
			JSONObject post = new JSONObject().put("id", "post-" + (objects.length() + 1)).put("message", message);
			objects.put(post);
			return new Response(new GraphObject(new JSONObject().put("id", post.getString("id"))));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
