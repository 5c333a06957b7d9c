package com.solsatra.android.GAND.GloftFIEF;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

// Consumes every console message so that none is logged.
final class ConsoleSilencer extends WebChromeClient
{
	/**
	 * The owner is not kept.
	 */
	ConsoleSilencer( SplashScreenActivity _owner )
	{
	}
	
	@Override
	public final boolean onConsoleMessage( ConsoleMessage theMessage )
	{
		// Returning true marks the message as handled, so the WebView does not log it.
		return true;
	}
}
