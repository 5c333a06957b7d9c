package com.solsatra.android2d.iap.wappaypal;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.utils.AppUtils;
import com.solsatra.android2d.iap.utils.MyWebView;

import java.util.HashMap;

/**
 * Executed through runOnUiThread, so run() happens on the UI thread and not on a new thread.
 */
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
        // Assumes the base url already holds a query string, since every parameter is joined with
        // '&'; the fixed v=1.3 comes last.
        MyWebView.start(WapPayPalProvider.instance, url + "&" + AppUtils.getString(R.string.k_getParamGGI) + "=" + ggiCode + "&" + AppUtils.getString(R.string.k_getParamGLiveId) + "=" + liveId + "&" + AppUtils.getString(R.string.k_getParamContentId) + "=" + contentId + "&" + AppUtils.getString(R.string.k_getParamVerify) + "=" + verifyCode + "&" + AppUtils.getString(R.string.k_getParamGame) + "=" + gameCode + "&" + AppUtils.getString(R.string.k_getParamD) + "=" + AppUtils.getDeviceParam() + "&v=1.3", headers);
    }
}
