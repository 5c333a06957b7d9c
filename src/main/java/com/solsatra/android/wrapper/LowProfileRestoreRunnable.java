/*
 * Delayed task that puts the listener's activity back into low profile, using the same
 * clear-then-set sequence as hideNavigationBar.
 */
package com.solsatra.android.wrapper;

import android.view.View;

final class LowProfileRestoreRunnable implements Runnable
{
	private LowProfileListener listener;
	
	LowProfileRestoreRunnable(LowProfileListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		// The activity is read through the listener rather than stored here.
		this.listener.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		this.listener.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
}
