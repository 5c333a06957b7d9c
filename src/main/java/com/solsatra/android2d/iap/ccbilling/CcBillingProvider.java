/*
 * Builds a carrier-billing purchase link and hands it to CcPurchaseThread, which opens it outside
 * the game. execute checks the network and the required values, derives a Base64 stamp with
 * TeaCipher, appends the query parameters and starts the thread. On failure it sets result 3 with
 * code -1 when there is no network, or -5 when a value is missing. onConfigured stores the token
 * and url in indexed slots 28 and 29. getExtraParam reloads url from slot 29 as a side effect and
 * returns the token from slot 28.
 */
package com.solsatra.android2d.iap.ccbilling;

import android.util.Base64;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.PrefsStore;
import com.solsatra.android2d.iap.utils.TeaCipher;

public final class CcBillingProvider extends PurchaseProfile {

    public CcBillingProvider() {
        billingType = AndroidHelper.getString(R.string.k_CCBilling);
    }

    @Override
    public final void execute(String contentId) {
        if (DeviceInfo.isNetworkAvailable()) {
            String billingUrl = this.url;
            String igpCode = IapManager.getGameCodeIgp();
            String tier = "" + IapManager.getItemIndex();
            String deviceKey = IapManager.getDeviceKey();
            // The stamp key is the content id, then the JAD value, then the tier, joined with no
            // separator; for content "A" and tier "3" it reads "A", then the JAD value, then "3".
            String stampKey = contentId + IapManager.getJadValue(AndroidHelper.getString(R.string.k_kCCBillingKey)) + tier;
            // TeaCipher.encryptWithKey gets the device key bytes and the stamp key; the result is
            // Base64 encoded URL-safe with no line wrap, so the stamp can go into the query string
            // without escaping.
            byte[] stampBytes = Base64.encode(TeaCipher.encryptWithKey(deviceKey.getBytes(), stampKey), Base64.URL_SAFE | Base64.NO_WRAP);
            String stamp = new String(stampBytes);
            String d = IapManager.getSubscriberId();
            // A null or empty subscriber id is sent as "0".
            String msisdn = (d == null || (d != null && d.equals(""))) ? "0" : d;
            int hasUrl = isNotEmpty(billingUrl) ? 1 : 0;
            int hasIgpCode = isNotEmpty(igpCode) ? 1 : 0;
            int hasContentId = isNotEmpty(contentId) ? 1 : 0;
            int hasTier = isNotEmpty(tier) ? 1 : 0;
            int hasDeviceKey = isNotEmpty(deviceKey) ? 1 : 0;
            // d is reused from here on to build the query suffix, so the subscriber id had to be
            // copied into msisdn first.
            d = "";
            // The bitwise AND of the 0/1 flags is nonzero only when all five values are non-empty;
            // tier comes from an int, so it is never empty.
            if ((hasUrl & hasIgpCode & hasContentId & hasTier & hasDeviceKey) != 0) {
                final String igpParam = AndroidHelper.getString(R.string.k_getParamIGPCode) + "=";
                String queryStart;
                // the query string starts with '?' unless the url already has one
                if (billingUrl.contains("?")) {
                    queryStart = igpParam;
                } else {
                    queryStart = "?" + igpParam;
                }
                d += queryStart + igpCode;
                d = d + "&" + AndroidHelper.getString(R.string.k_getParamContent_Id) + "=" + contentId;
                d = d + "&" + AndroidHelper.getString(R.string.k_getParamTier) + "=" + tier;
                d = d + "&" + AndroidHelper.getString(R.string.k_getParamStamp) + "=" + stamp;
                d = d + "&" + AndroidHelper.getString(R.string.k_getParamD) + "=" + msisdn;
                new CcPurchaseThread(this, billingUrl + d).start();
            } else {
                IapManager.setResult(3);
                IapManager.setResultCode(-5);
            }
        } else {
            IapManager.setResult(3);
            IapManager.setResultCode(-1);
        }
    }

    @Override
    public final void onConfigured(String token) {
        PrefsStore.saveIndexed(token, 28);
        PrefsStore.saveIndexed(url, 29);
    }

    @Override
    public final String getExtraParam() {
        url = PrefsStore.getSlot(29);
        return PrefsStore.getSlot(28);
    }
}
