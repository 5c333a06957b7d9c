/*
 * Stand-in for the Facebook SDK (3.x), a sign-in service that is not rebuilt: the player's
 * session, opened at once with no sign-in screen.
 */
package com.facebook;

import android.app.Activity;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private SessionState state = SessionState.CREATED;

	/**
	 * Ignores the activity and allowLoginUI and calls back before returning, where the SDK opens a
	 * session through sign-in.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		session.state = SessionState.OPENED;
		callback.call(session, session.state, null);
		return session;
	}
}
