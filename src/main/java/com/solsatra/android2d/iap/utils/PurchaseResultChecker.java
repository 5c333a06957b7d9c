package com.solsatra.android2d.iap.utils;

import android.webkit.WebView;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;

/**
 * Checks the purchase page once per run. It acts only when the page shows the purchase-ID marker
 * or the URL carries a success id or an error parameter, and only if the view is not yet loaded.
 */
final class PurchaseResultChecker implements Runnable
{
    private MyWebView webViewScreen = null;

    PurchaseResultChecker(MyWebView wv)
    {
        this.webViewScreen = wv;
    }

    public final void run()
    {
        webViewScreen.webView = (WebView)webViewScreen.findViewById(R.id.webview);

        String httpURL = webViewScreen.webView.getUrl();

        if(webViewScreen.webView.findAll(AndroidHelper.getString((int)R.string.k_keyPurchaseIDWP)) != 0 || (httpURL != null && (httpURL.indexOf(AndroidHelper.getString((int)R.string.k_keySuccessWP) + "&id=") > 0 || httpURL.indexOf("&error=") > 0 || httpURL.indexOf("?error=") > 0)))
        {
            if (!webViewScreen.loaded)
            {
                webViewScreen.doRequestTask(true);

                // On success the purchase id and receipt (slot 39) are saved before onPrepare, so
                // the callback can read them.
                if(httpURL.indexOf(AndroidHelper.getString((int)R.string.k_keySuccessWP) + "&id=") > 0)
                {
                    PrefsStore.savePurchaseId(webViewScreen.purchaseId);
                    PrefsStore.saveIndexed(webViewScreen.receipt, 39);
                    MyWebView.stateCallback.onPrepare();
                }
                else if (httpURL.indexOf(AndroidHelper.getString(R.string.k_keyFraudError)) > 0 || httpURL.indexOf(AndroidHelper.getString(R.string.k_keyGLLimits)) > 0 || httpURL.indexOf(AndroidHelper.getString(R.string.k_keyWPLimits)) > 0)
                {
                    // Fraud and limit errors go on with the saved headers. Any other error ends
                    // with result 3, code -5.
                    IapManager.postParams(httpURL, MyWebView.headers);
                }
                else
                {
                    IapManager.setResult(3);
                    IapManager.setResultCode(-5);
                }
                webViewScreen.close();
            }
        }
    }
}
