package com.solsatra.android2d.iap.utils;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;

/**
 * Shows a spinner while a purchase page loads and ends the purchase on a load error.
 */
final class PurchaseWebViewClient extends WebViewClient
{
    private MyWebView mContext = null;
    private ProgressDialog mProgress = null;
    private MyWebView baseView = null;

    public PurchaseWebViewClient(MyWebView paramContext, MyWebView paramBase)
    {
        this.mContext = paramContext;
        this.baseView = paramBase;
    }

    public final void onLoadResource(WebView view, String url)
    {
    }

    public final void onPageFinished(WebView view, String url)
    {
        // Clears blocked once loading stops. Failures while dismissing dialogs are swallowed.
        this.mContext.blocked = false;

        try
        {
            if (this.mProgress == null)
            {
                this.mProgress = new ProgressDialog(this.mContext);
            }
            else
            {
                this.mProgress.dismiss();
                this.mProgress = null;
            }
            this.baseView.dismiss();
        }
        catch (Exception localException)
        {
        }
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Marks the view as blocked during loading. One dialog is reused across page starts.
        this.mContext.blocked = true;

        if (mProgress == null)
        {
            this.mProgress = new ProgressDialog(this.mContext);
        }
        this.mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.mProgress.setMessage(AndroidHelper.getString(R.string.IAP_SAMSUNG_WAITING));
        try
        {
            this.mProgress.show();
        }
        catch (Exception localException)
        {
        }
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (this.mProgress != null)
        {
            this.mProgress.dismiss();
            this.mProgress = null;
        }

        // A load error ends the purchase with result 3, code -1, and closes the view.
        IapManager.setResult(3);
        IapManager.setResultCode(-1);
        this.mContext.close();
    }

    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        // Any certificate error cancels the load, and the page is never shown.
        handler.cancel();
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returning false lets the WebView load every URL itself, so redirects stay in this view
        // where the result checker can see them.
        return false;
    }
}
