package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

/**
 * The response is only turned into a string, and nothing is reported back.
 */
final class WallPostCallback implements Request.Callback {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCompleted(Response response){
		String debug = "Facebook: POST WALL: " + response.toString();
	}
}
