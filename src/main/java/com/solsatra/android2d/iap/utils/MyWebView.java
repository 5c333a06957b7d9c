package com.solsatra.android2d.iap.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.billing.PurchaseProfile;

import java.util.HashMap;

/**
 * A web payment's page: an activity holding a WebView that opens the page with its signed headers
 * and checks it every half second (PurchaseResultChecker) until it shows the purchase's result.
 */
public final class MyWebView extends Activity
{
	/** The profile of the purchase under way: its onPrepare verifies the purchase. */
	public static PurchaseProfile stateCallback;
	/** The page's headers, which the report of a fraud or limit page carries too. */
	public static HashMap<String, String> headers;
	/**
	 * Set by start before the activity opens. A later start replaces the profile, headers and URL
	 * of the purchase under way.
	 */
	private static String pageUrl;
	/** The id that the success page's URL gives, and that URL, the purchase's receipt. */
	String purchaseId;
	String receipt;
	WebView webView;
	boolean loaded;
	boolean blocked;
	private ProgressDialog progress;

	private final Runnable check = new Runnable() {
		@Override
		public void run()
		{
			String url = webView.getUrl();
			if (url != null) {
				purchaseId = Uri.parse(url).getQueryParameter("id");
				// Each check reads the id and receipt from the page's current URL; a null URL
				// keeps the last ones.
				receipt = AndroidHelper.encryptReceipt(url);
			}
			new PurchaseResultChecker(MyWebView.this).run();
			// Checks again every 500 ms until doRequestTask(true) sets loaded.
			if (!loaded)
				webView.postDelayed(this, 500);
		}
	};

	@SuppressWarnings("unchecked")
	public static void start(PurchaseProfile profile, String url, HashMap pageHeaders)
	{
		stateCallback = profile;
		headers = pageHeaders;
		pageUrl = url;
		AndroidHelper.getContext().startActivity(new Intent(AndroidHelper.getContext(), MyWebView.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iap_webview);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PurchaseWebViewClient(this, this));
		progress = ProgressDialog.show(this, null, AndroidHelper.getString(R.string.IAP_SAMSUNG_WAITING));
		webView.loadUrl(pageUrl, headers);
		doRequestTask(false);
	}

	/**
	 * Starts checking the page, or, once its result is known (done), stops.
	 */
	void doRequestTask(boolean done)
	{
		loaded = done;
		// A pending check is removed first, so only one chain of checks runs.
		webView.removeCallbacks(check);
		if (!done)
			webView.postDelayed(check, 500);
	}

	/**
	 * The page has come: the wait that opened it ends.
	 */
	void dismiss()
	{
		progress.dismiss();
	}

	void close()
	{
		// Stops the checks before finishing, so none runs on the closed page.
		doRequestTask(true);
		finish();
	}
}
