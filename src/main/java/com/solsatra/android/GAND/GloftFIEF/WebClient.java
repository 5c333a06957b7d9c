package com.solsatra.android.GAND.GloftFIEF;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android.wrapper.WrapperState;

/**
 * The welcome page's web view client: a tapped link is not followed in the page but opened by
 * LinkOpener, in the app that takes it.
 */
final class WebClient extends WebViewClient
{
	Activity activity;

	WebClient( Activity _activity )
	{
		activity = _activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading( WebView view, String url )
	{
		// Returning true keeps the web view from loading the link itself.
		activity.runOnUiThread( new LinkOpener( this, url ) );
		return true;
	}

	static void openLink( String url )
	{
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
		// Needed because the context started from need not be an activity; without the flag
		// Android refuses the start.
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		WrapperState.getContext().startActivity( intent );
	}
}
