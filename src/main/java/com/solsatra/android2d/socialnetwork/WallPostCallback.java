package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;
import com.solsatra.android.wrapper.WrapperState;

/**
 * The response is reported to the debug log.
 */
final class WallPostCallback implements Request.Callback {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCompleted(Response response){
		String debug = "Facebook: POST WALL: " + response.toString();
		WrapperState.debugLog(debug);
	}
}
