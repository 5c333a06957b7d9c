/*
 * Deferred task that reapplies the immersive system UI flags to the activity it was built with;
 * hideNavigationBar posts it one second after applying them directly.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;

final class ImmersiveModeRunnable implements Runnable
{
	private Activity activity;
	
	ImmersiveModeRunnable(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		SystemUiHelper.setImmersiveFlags(this.activity);
	}
}
