package com.solsatra.android.wrapper;

/**
 * The filter that window focus passes through on its way to the game canvas.
 */
public final class FocusHelper
{
	public static boolean adjustFocus(boolean focus)
	{
		// Focus passes through unchanged.
		return focus;
	}
}
