/*
 * Opens MyWebView for the PayPal flow through the static WapPayPalProvider.instance, with a URL
 * built from the purchase values and the header map. Although it extends Thread, WapPayPalProvider
 * passes it to runOnUiThread, so run executes on the UI thread.
 */
package com.solsatra.android2d.iap.wappaypal;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.MyWebView;

import java.util.HashMap;

final class WebViewThread extends Thread {

    private String url;
    private String ggiCode;
    private String liveId;
    private String contentId;
    private String verifyCode;
    private String gameCode;
    private HashMap headers;

    WebViewThread(WapPayPalProvider paypalprovider, String url, String ggiCode, String liveId, String contentId, String verifyCode, String gameCode, HashMap headers) {
        this.url = url;
        this.ggiCode = ggiCode;
        this.liveId = liveId;
        this.contentId = contentId;
        this.verifyCode = verifyCode;
        this.gameCode = gameCode;
        this.headers = headers;
    }

    @Override
    public final void run() {
        // Parameters are appended with "&", so url must already contain a query. The order is GGI
        // code, live id, content id, verify code (the derived key), game code and subscriber, then
        // a fixed "v=1.3".
        MyWebView.start(WapPayPalProvider.instance, url + "&" + AndroidHelper.getString(R.string.k_getParamGGI) + "=" + ggiCode + "&" + AndroidHelper.getString(R.string.k_getParamGLiveId) + "=" + liveId + "&" + AndroidHelper.getString(R.string.k_getParamContentId) + "=" + contentId + "&" + AndroidHelper.getString(R.string.k_getParamVerify) + "=" + verifyCode + "&" + AndroidHelper.getString(R.string.k_getParamGame) + "=" + gameCode + "&" + AndroidHelper.getString(R.string.k_getParamD) + "=" + AndroidHelper.getSubscriber() + "&v=1.3", headers);
    }
}
