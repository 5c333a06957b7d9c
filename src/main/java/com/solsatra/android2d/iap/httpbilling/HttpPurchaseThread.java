package com.solsatra.android2d.iap.httpbilling;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.HttpRequest;
import com.solsatra.android2d.iap.utils.PrefsStore;

/**
 * Runs one HTTP purchase, switching the connection first if required and restoring it afterwards.
 */
final class HttpPurchaseThread extends Thread {

    private HttpBillingProvider owner;
    private String appId;
    private String appKey;
    private String productId;
    private String price;
    private String currency;
    private String transactionId;
    private String country;
    private String message;
    private String extra;

    /**
     * Arguments arrive in the order the provider passes them, so the field names do not match the
     * values: appId receives proxyServer, productId the url, and so on.
     */
    HttpPurchaseThread(HttpBillingProvider httpBillingProvider, String appId, String appKey,
            String productId, String price, String currency,
            String transactionId, String country, String message,
            String extra) {
        owner = httpBillingProvider;
        this.appId = appId;
        this.appKey = appKey;
        this.productId = productId;
        this.price = price;
        this.currency = currency;
        this.transactionId = transactionId;
        this.country = country;
        this.message = message;
        this.extra = extra;
    }
    
    @Override
    public final void run() {
        final HttpRequest httpRequest = new HttpRequest(new DeviceInfo(appId, appKey), true);
        HttpRequest.prepareDeviceInfo();
        if (DeviceInfo.shouldSwitchConnection()) {
            DeviceInfo.startConnectionSwitch();
            owner.lastRequestTime = System.currentTimeMillis();
            owner.throttled = true;
        } else {
            owner.throttled = false;
        }
        // wait for the connection switch, giving up after the timeout
        if (owner.throttled) {
            // Busy-wait with no timeout; the timeout applies only to the second loop.
            while (DeviceInfo.isSwitchingConnection()) {
            }
            while (!DeviceInfo.isConnectionSwitched()) {
                if (System.currentTimeMillis() - owner.lastRequestTime > owner.timeoutMs) {
                    break;
                }
            }
        }
        // Online state is sampled once after the switch; 0 means online and 1 means offline.
        final byte connectionType = DeviceInfo.isNetworkAvailable() ? (byte) 0 : 1;
        if (connectionType==0) {
            httpRequest.sendPurchaseRequest(productId, price, currency, transactionId, country, message, extra);
            // Polls every 50 ms until the request reports done; interruptions are ignored.
            while (!httpRequest.isDone()) {
                try {
                    Thread.sleep(50);
                } catch (Exception ignore) {
                }
            }
        }
        // Restore happens on every path, including offline, so the connection is put back before
        // the result is set.
        if (owner.throttled) {
            DeviceInfo.restoreConnection();
            owner.throttled = false;
            owner.lastRequestTime = System.currentTimeMillis();
            while (DeviceInfo.isRestoringConnection()) {
                if (System.currentTimeMillis() - owner.lastRequestTime > owner.timeoutMs) {
                    break;
                }
            }
        }
        if (connectionType==1) {
            IapManager.setResult(3);
            IapManager.setResultCode(-1);
        } else if (httpRequest.getStatus() != 0) {
            IapManager.setResult(3);
            // Error -2 is reported as -1, the same as offline; other codes pass through unchanged.
            if (httpRequest.getStatus() == -2) {
                IapManager.setResultCode(-1);
            } else {
                IapManager.setResultCode(httpRequest.getStatus());
            }
        } else {
            try {
                // Response data is stored in field 39 only when the returned MSISDN verifies; any
                // exception counts as failure -5.
                if (IapManager.verifyMsisdn(httpRequest.getResponseFields()[0])) {
                    PrefsStore.saveIndexed(httpRequest.getResponse().content, 39);
                } else {
                    IapManager.setResult(3);
                    IapManager.setResultCode(-5);
                }
            } catch (Exception ex) {
                IapManager.setResult(3);
                IapManager.setResultCode(-5);
            }
        }
    }
}
