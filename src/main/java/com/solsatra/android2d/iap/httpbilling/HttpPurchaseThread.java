/*
 * Sends an HTTP purchase request off the caller's thread. It may first switch the network
 * connection, marked by owner.throttled, and then waits for the switch. It sends the request,
 * polls until it is done, restores the connection if it was switched, and maps the outcome onto
 * the IapManager result. Timing state lives in the owner's fields. On success the response content
 * is saved in slot 39 only when the first response field passes verifyMsisdn.
 */
package com.solsatra.android2d.iap.httpbilling;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.HttpRequest;
import com.solsatra.android2d.iap.utils.PrefsStore;

final class HttpPurchaseThread extends Thread {

    private HttpBillingProvider owner;
    private String proxyServer;
    private String proxyPort;
    private String url;
    private String contentId;
    private String profileId;
    private String igpCode;
    private String deviceKey;
    private String msisdn;
    private String generateDate;

    HttpPurchaseThread(HttpBillingProvider httpBillingProvider, String proxyServer, String proxyPort,
            String url, String contentId, String profileId,
            String igpCode, String deviceKey, String msisdn,
            String generateDate) {
        owner = httpBillingProvider;
        this.proxyServer = proxyServer;
        this.proxyPort = proxyPort;
        this.url = url;
        this.contentId = contentId;
        this.profileId = profileId;
        this.igpCode = igpCode;
        this.deviceKey = deviceKey;
        this.msisdn = msisdn;
        this.generateDate = generateDate;
    }
    
    @Override
    public final void run() {
        final HttpRequest httpRequest = new HttpRequest(new DeviceInfo(proxyServer, proxyPort), true);
        // Device info is prepared before shouldSwitchConnection is checked.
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
            // This first loop spins with no sleep and no time limit; only the loop after it is
            // bounded by timeoutMs from lastRequestTime.
            while (DeviceInfo.isSwitchingConnection()) {
            }
            while (!DeviceInfo.isConnectionSwitched()) {
                // If the switch started at time t, waiting stops at t + 25000 ms even if the
                // switch has not finished.
                if (System.currentTimeMillis() - owner.lastRequestTime > owner.timeoutMs) {
                    break;
                }
            }
        }
        // The network is checked after the switch: 0 means available and the request is sent, 1
        // means no request is made.
        final byte connectionType = DeviceInfo.isNetworkAvailable() ? (byte) 0 : 1;
        if (connectionType==0) {
            httpRequest.sendPurchaseRequest(url, contentId, profileId, igpCode, deviceKey, msisdn, generateDate);
            // The request is polled every 50 ms with no limit; interruptions are ignored.
            while (!httpRequest.isDone()) {
                try {
                    Thread.sleep(50);
                } catch (Exception ignore) {
                }
            }
        }
        if (owner.throttled) {
            DeviceInfo.restoreConnection();
            owner.throttled = false;
            // The timer is reset so that restoring the connection gets its own full timeout.
            owner.lastRequestTime = System.currentTimeMillis();
            while (DeviceInfo.isRestoringConnection()) {
                if (System.currentTimeMillis() - owner.lastRequestTime > owner.timeoutMs) {
                    break;
                }
            }
        }
        // No network gives code -1; request status -2 is also reported as -1; any other nonzero
        // status becomes the result code; status 0 goes on to the msisdn check.
        if (connectionType==1) {
            IapManager.setResult(3);
            IapManager.setResultCode(-1);
        } else if (httpRequest.getStatus() != 0) {
            IapManager.setResult(3);
            if (httpRequest.getStatus() == -2) {
                IapManager.setResultCode(-1);
            } else {
                IapManager.setResultCode(httpRequest.getStatus());
            }
        } else {
            try {
                // Any exception here, such as an empty response field array, is reported as code
                // -5. On success only slot 39 is written, and the result set by
                // HttpBillingProvider is not changed here.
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
