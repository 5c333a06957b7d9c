/*
 * Runnable that execute posts to the UI thread. Its run opens the payment web view for
 * WapCcBilling.instance, using the base URL with query parameters appended and the given request
 * headers.
 */
package com.solsatra.android2d.iap.webpay;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.MyWebView;

import java.util.HashMap;

final class WebViewLoadThread extends Thread
{
	private HashMap headers;
	private String url;
	private String ggi;
	private String accountNumber;
	private String contentId;
	private String verify;
	private String igpCode;
	
	WebViewLoadThread(WapCcBilling wpb, String url, String ggi, String accountNumber, String contentId, String verify, String igpCode, HashMap headers)
	{
		this.url = url;
		this.ggi = ggi;
		this.accountNumber = accountNumber;
		this.contentId = contentId;
		this.verify = verify;
		this.igpCode = igpCode;
		this.headers = headers;	
	}
	
	@Override
	public final void run()
	{
		// Parameters are added with "&", so the base URL must already hold a query string. Values
		// are appended as given, parameter names come from string resources, and the fixed "v=1.3"
		// is added last.
		MyWebView.start(WapCcBilling.instance, url + "&" + AndroidHelper.getString(R.string.k_getParamGGI) + "=" + 
				ggi + "&" + AndroidHelper.getString(R.string.k_getParamGLiveId) + "=" + accountNumber + "&" + AndroidHelper.getString(R.string.k_getParamContentId)
				+ "=" + contentId + "&" + AndroidHelper.getString(R.string.k_getParamVerify) + "=" + 
				verify + "&" + AndroidHelper.getString(R.string.k_getParamGame) + "=" + igpCode + 
				"&" + AndroidHelper.getString(R.string.k_getParamD) + "=" + AndroidHelper.getSubscriber() +"&v=1.3", headers);
	}
}
