package com.solsatra.android2d.socialnetwork;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;

import java.util.Hashtable;

/**
 * The game's Facebook part: the player's session, the requests (their achievements in this game, a
 * post on their wall), each run as a batch from the main thread, and the files' offsets and
 * lengths, saved to the preferences on a thread of their own.
 */
public final class SocialNetwork_Facebook {
	public static String facebookAppId;
	/**
	 * Hashtable is synchronized, so callers and the saving thread can share these tables.
	 */
	public static Hashtable<String, Integer> fileOffsets = new Hashtable<String, Integer>();
	public static Hashtable<String, Integer> fileLengths = new Hashtable<String, Integer>();
	public static boolean isSavingFileInfo;
	private static Session session;

	public static void init(Activity activity, String appId) {
		facebookAppId = appId;
		// With true, opening may show the login UI. Requests made before init use a null session.
		session = Session.openActiveSession(activity, true, new NoOpSessionStatusCallback((byte) 0));
	}

	public static void requestAchievements(AchievementListener listener) {
		execute(Request.newGraphPathRequest(session, "me/achievements", new AchievementsRequestCallback(listener)));
	}

	public static void postToWall(String message) {
		execute(Request.newStatusUpdateRequest(session, message, new WallPostCallback()));
	}

	private static void execute(Request request) {
		// Posting to the main looper runs the batch on the main thread whichever thread calls.
		new Handler(Looper.getMainLooper()).post(new BatchExecutor(new RequestBatch(request)));
	}

	public static void saveFileInfo() {
		// The flag is set before the thread starts. This class never clears it.
		isSavingFileInfo = true;
		new Thread(new PreferencesFlusher()).start();
	}
}
