package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import java.io.IOException;
import java.io.InputStream;

/**
 * The wrapper's shared state: the activity that hosts the game, the resolution folder, the device,
 * the game's resources and a state kept for the game.
 */
public final class WrapperState
{
	private static Activity activity;
	public static String resolutionFolder = "";

	public static void setActivity(Activity hostActivity)
	{
		activity = hostActivity;
	}

	public static Context getContext()
	{
		return activity;
	}

	/**
	 * A resource of the game, from the assets ("/name" and "name" are the same), or null when
	 * there is none.
	 */
	public static InputStream getResourceAsStream(String name)
	{
		try {
			return getContext().getAssets().open(name.startsWith("/") ? name.substring(1) : name);
		} catch (IOException e) {
			return null;
		}
	}

	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName()
	{
		return Build.MANUFACTURER + "_" + Build.MODEL;
	}

	public static int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The state that the wrapper keeps for the game in its preferences, or null; remove takes it
	 * out.
	 */
	public static String readState(boolean remove)
	{
		SharedPreferences prefs = getContext().getSharedPreferences("wrapper", Context.MODE_PRIVATE);
		String state = prefs.getString("state", null);
		if (remove) {
			prefs.edit().remove("state").commit();
		}
		return state;
	}

	public static void debugLog(String message)
	{
		Log.d("Wrapper", message);
	}
}
