/*
 * Watches system UI visibility and, whenever all flags are cleared, schedules
 * LowProfileRestoreRunnable to put low profile back after one second.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

final class LowProfileListener implements View.OnSystemUiVisibilityChangeListener
{
	final Activity activity;
	
	LowProfileListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onSystemUiVisibilityChange(int visibility) {
		if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
			LowProfileRestoreRunnable lowProfileRestoreRunnable = new LowProfileRestoreRunnable(this);
			// new Handler() binds to the calling thread's Looper, so the restore runs on the
			// thread that received the callback.
			new Handler().postDelayed(lowProfileRestoreRunnable, 1000L);
		}
	}
}
