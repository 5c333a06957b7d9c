package com.solsatra.android2d.iap;

import android.os.Bundle;

import com.solsatra.android.GAND.GloftFIEF.ScreenFacade;
import com.solsatra.android2d.iap.utils.BundleHandler;

import org.json.JSONObject;

/**
 * Handles the bundle returned by a request and maps it to an IapManager result. Status a5 equal to
 * 2 with any HTTP code other than 403 or 429 gives result 3 with code -1. A 403 or 429 whose JSON
 * body a4 carries a message shows that message and sets the screen name to the body's code. Every
 * other case gives result 3 with code -5.
 */
final class HashCallback extends BundleHandler {

    @Override
    public final void handleBundle(final Bundle data) {
        if (data.getInt("a5") == 2) {
            final int code = data.getInt("a6");
            // Any code other than 403 or 429 ends as result 3 with code -1.
            if (code != 403 && code != 429) {
                IapManager.setResult(3);
                IapManager.setResultCode(-1);
            } else {
                final String response = data.getString("a4");
                String msg = "";
                String errorCode = "";
                // If the body is not JSON or lacks either field, the exception is swallowed. msg
                // then keeps whatever it held, which is still "" if parsing itself failed.
                try {
                    final JSONObject json = new JSONObject(response);
                    msg = json.getString("message");
                    errorCode = json.getString("code");
                } catch (Exception ex) {
                }
                // With no usable message, a 403 or 429 falls back to the same generic outcome as a
                // wrong status: result 3 with code -5.
                if (msg != null && !msg.equals("")) {
                    ScreenFacade.setScreenName(errorCode);
                    IapManager.showToast(msg);
                } else {
                    IapManager.setResult(3);
                    IapManager.setResultCode(-5);
                }
            }
        } else {
            IapManager.setResult(3);
            IapManager.setResultCode(-5);
        }
        // The bundle is emptied after every path, so it cannot be handled again with stale values.
        data.clear();
    }
}
