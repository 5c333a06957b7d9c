/*
 * Holds the purchase parameters and headers built by AmazonBillingProfile.execute; run opens
 * MyWebView on the request URL extended with them as query pairs.
 */
package com.solsatra.android2d.iap.profile.amazon;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.MyWebView;

import java.util.HashMap;

final class WebViewPostThread extends Thread
{
    private String requestUrl;
    private String ggi;
    private String liveId;
    private String contentId;
    private String verifyCode;
    private String gameId;
    private HashMap headers;

    /**
     * The profile argument is not stored; run reads AmazonBillingProfile.instance instead.
     */
    WebViewPostThread(AmazonBillingProfile amazonbillingprofile, String requestUrl, String ggi, String liveId, String contentId, String verifyCode, String gameId, HashMap headers)
    {
        this.requestUrl = requestUrl;
        this.ggi = ggi;
        this.liveId = liveId;
        this.contentId = contentId;
        this.verifyCode = verifyCode;
        this.gameId = gameId;
        this.headers = headers;
    }

    public final void run()
    {
        // Appends ggi, liveId, contentId, verifyCode, gameId and the subscriber value as
        // "&name=value" pairs, then "&v=1.3". Values are appended as they are. Since the first
        // pair begins with "&", requestUrl is expected to already carry a query part.
        MyWebView.start(AmazonBillingProfile.instance, (new StringBuilder()).append(requestUrl).append("&").append(AndroidHelper.getString(R.string.k_getParamGGI)).append("=").append(ggi).append("&").append(AndroidHelper.getString(R.string.k_getParamGLiveId)).append("=").append(liveId).append("&").append(AndroidHelper.getString(R.string.k_getParamContentId)).append("=").append(contentId).append("&").append(AndroidHelper.getString(R.string.k_getParamVerify)).append("=").append(verifyCode).append("&").append(AndroidHelper.getString(R.string.k_getParamGame)).append("=").append(gameId).append("&").append(AndroidHelper.getString(R.string.k_getParamD)).append("=").append(AndroidHelper.getSubscriber()).append("&v=").append("1.3").toString(), headers);
    }
}
