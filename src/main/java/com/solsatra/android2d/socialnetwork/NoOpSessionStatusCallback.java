package com.solsatra.android2d.socialnetwork;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * A {@link Session.StatusCallback} that does nothing when the session's state changes.
 */
final class NoOpSessionStatusCallback implements Session.StatusCallback {
	private NoOpSessionStatusCallback() {
	}

	/**
	 * The byte parameter only makes this constructor differ from the private no-argument one.
	 */
	NoOpSessionStatusCallback(byte unused) {
		this();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void call(Session session, SessionState state, Exception e) {
		//Dummy block of code
	}
}
