/*
 * Hides or restores the system navigation bar according to API level. Below KitKat it uses low
 * profile and registers a LowProfileListener that keeps reapplying it; from KitKat it sets the
 * immersive flags at once and again one second later. The listener is cached in static state and
 * reused while the same activity calls in. handleVolumeKey re-hides the bar after volume keys, and
 * showNavigationBar, on API 11 to 20, unregisters the listener and clears the flags. On API 14 and
 * later, devices with a permanent menu key are left alone.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class SystemUiHelper
{
	/**
	 * Shared by all activities; this single field holds at most one listener at a time.
	 */
	private static View.OnSystemUiVisibilityChangeListener lowProfileListener = null;
	private static String lastActivityName = "";
	
	public static void handleVolumeKey(Activity activity, int keyCode) {
		// The API level check comes first so that hasPermanentMenuKey, added in API 14, is only
		// called where it exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !ViewConfiguration.get(activity.getApplicationContext()).hasPermanentMenuKey() && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			hideNavigationBar(activity);
		}
	}
	
	static void setImmersiveFlags(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Immersive sticky, fullscreen, hidden navigation and stable layout flags
			activity.getWindow().getDecorView().setSystemUiVisibility(5894);
		}
	}
	
	public static void hideNavigationBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !ViewConfiguration.get(activity.getApplicationContext()).hasPermanentMenuKey()) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				// Listener is rebuilt when the activity changes, so it never holds on to a
				// previous activity.
				if (lowProfileListener == null || ((LowProfileListener) lowProfileListener).activity != activity) {
					lastActivityName = activity.getClass().getSimpleName();
					String message = "Register Low Profile Listener to " + lastActivityName;
					lowProfileListener = new LowProfileListener(activity);
				}
				// Set on every call, even when the cached listener is reused, so the current decor
				// view always has it.
				activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(lowProfileListener);
			} else {
				setImmersiveFlags(activity);
				ImmersiveModeRunnable immersiveRunnable = new ImmersiveModeRunnable(activity);
				// Reapplies the flags one second later on the calling thread's Looper.
				new Handler().postDelayed(immersiveRunnable, 1000L);
			}
		}
	}
	
	public static void showNavigationBar(Activity activity) {
		// Applies only from API 11 to 20; short-circuiting means the menu key check runs only on
		// API 14 and later.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || !ViewConfiguration.get(activity.getApplicationContext()).hasPermanentMenuKey()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		// Any exception from either call is ignored, leaving the bar as it was.
		try {
		    // The listener is removed first; otherwise clearing the flags would trigger it and low
		    // profile would return one second later.
		    activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
		    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} catch (Exception e) {}
		}
	}
}
