/*
 * Reads a server response bundle and sets ScreenFacade's flag C. The flag is true only when status
 * a5 is 1 and the JSON body a4 has an "enabled" field equal to "true". Otherwise it is set false,
 * except when the body cannot be parsed or lacks "enabled".
 */
package com.solsatra.android2d.iap;

import android.os.Bundle;

import com.solsatra.android.GAND.GloftFIEF.ScreenFacade;
import com.solsatra.android2d.iap.utils.BundleHandler;

import org.json.JSONException;
import org.json.JSONObject;

final class LimitCheckCallback  extends BundleHandler {

    @Override
    public final void handleBundle(final Bundle data) {
        if (data.getInt("a5") == 1) {
            try {
                final String response = data.getString("a4");
                final JSONObject json = new JSONObject(response);
                // An empty JSON object, such as "{}", turns the flag off.
                if (json.length() <= 0) {
                    ScreenFacade.setScreenFlagC(false);
                } else {
                    // A missing "enabled" key makes getString throw JSONException. The catch below
                    // then leaves the flag unchanged.
                    final String enabled = json.getString("enabled");
                    // Only the exact lowercase string "true" enables the flag; "True" or "1" turn
                    // it off.
                    if (enabled != null && !enabled.equals("") && enabled.equals("true")) {
                        ScreenFacade.setScreenFlagC(true);
                    } else {
                        ScreenFacade.setScreenFlagC(false);
                    }
                }
            } catch (JSONException ex) {
            }
        } else {
            ScreenFacade.setScreenFlagC(false);
        }
    }
}
