package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;

/**
 * The wrapper's shared state: the activity that hosts the game, and the resolution folder.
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
}
