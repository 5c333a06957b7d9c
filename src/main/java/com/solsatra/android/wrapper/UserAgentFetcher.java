/*
 * Reads the default user agent string from a newly created WebView into WrapperState.userAgent,
 * and stores a fixed fallback string if that fails.
 */
package com.solsatra.android.wrapper;

import android.webkit.WebView;

final class UserAgentFetcher implements Runnable
{
	@Override
	public final void run() {
		try {
			WrapperState.userAgent = new WebView(WrapperState.getContext()).getSettings().getUserAgentString();
		} catch (Exception e) {
			WrapperState.userAgent = "GL_EMU_001";
		}
	}
}
