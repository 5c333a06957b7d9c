/*
 * Validates the inputs for HTTP billing and starts HttpPurchaseThread with a snapshot of provider
 * and IapManager values. A missing url, profile id, igp code or device key gives result 3 with
 * code -5. An empty content id gives code -2. Otherwise the result is set to 1 before the thread
 * starts. The three fields below are shared with the thread, which uses them to time its waits.
 */
package com.solsatra.android2d.iap.httpbilling;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.utils.AndroidHelper;

public final class HttpBillingProvider extends PurchaseProfile {

    /**
     * Time in milliseconds when the thread last started a connection switch or restore; the
     * timeout is measured from it.
     */
    long lastRequestTime;
    /**
     * 25000 ms, so each bounded wait in the thread gives up after 25 seconds.
     */
    long timeoutMs;
    /**
     * Set by the thread while it has switched the connection and must restore it afterwards.
     */
    boolean throttled;

    public HttpBillingProvider() {
        lastRequestTime = 0;
        timeoutMs = 25000;
        throttled = false;
        billingType = AndroidHelper.getString(R.string.k_HTTPBilling);
    }

    @Override
    public final void execute(String contentId) {
        final String profileId = this.profileId;
        final String proxyServer = this.proxyServer;
        final String proxyPort = this.proxyPort;
        final String igpCode = IapManager.getGameCodeIgp();
        final String deviceKey = IapManager.getDeviceKey();
        final String msisdn = IapManager.getSubscriberId();
        final String generateDate = IapManager.getItemStore().generateDate;

        String url = this.url;
        int n = isNotEmpty(url) ? 1 : 0;
        final int n2 = isNotEmpty(profileId) ? 1 : 0;
        final int n3 = isNotEmpty(igpCode) ? 1 : 0;
        final int n4 = isNotEmpty(deviceKey) ? 1 : 0;
        // The configuration check comes first, so missing configuration reports -5 even when the
        // content id is also empty.
        if ((n & n2 & n3 & n4) == 0) {
            IapManager.setResult(3);
            IapManager.setResultCode(-5);
        } else if (isNotEmpty(contentId)) {
            // Proxy server, proxy port, msisdn and generateDate are not checked and are passed on
            // as they are.
            IapManager.setResult(1);
            new HttpPurchaseThread(this, proxyServer, proxyPort, url, contentId, profileId, igpCode, deviceKey, msisdn, generateDate).start();
        } else {
            IapManager.setResult(3);
            IapManager.setResultCode(-2);
        }
    }
}
