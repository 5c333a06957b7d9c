/*
 * Starts a PayPal purchase in a web view and later checks it. execute fetches a token
 * synchronously, derives a hash key and an encrypted device token, builds the request headers and
 * posts a WebViewThread to the UI thread. onPrepare posts the stored purchase id to a verification
 * URL and, on success, sets result 7 and saves the state in slot 38. handleResponseCode later
 * applies a stored "7" once and clears it. Proxy settings come from slots 24 and 25.
 */
package com.solsatra.android2d.iap.wappaypal;

import android.app.Activity;
import android.provider.Settings;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android.GAND.GloftFIEF.ScreenFacade;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.Encryptor;
import com.solsatra.android2d.iap.utils.HttpRequest;
import com.solsatra.android2d.iap.utils.PrefsStore;

import java.util.HashMap;

public final class WapPayPalProvider
    extends PurchaseProfile {

    /**
     * Set by execute and read by WebViewThread, so it holds the provider that last ran execute.
     */
    public static WapPayPalProvider instance = null;

    public WapPayPalProvider() {
        this.billingType = AndroidHelper.getString(R.string.k_WAPPayPalBilling);
    }

    /**
     * Blocking request through the stored proxy, polled every 50 ms; returns null for any nonzero
     * status, otherwise the response body.
     */
    private static String requestToken(String url) {
        final String proxyServer = PrefsStore.getSlot(24);
        final String proxyPort = PrefsStore.getSlot(25);
        final HttpRequest httpRequest = new HttpRequest(new DeviceInfo(proxyServer, proxyPort), true);
        httpRequest.request(url);
        while (!httpRequest.isDone()) {
            try {
                Thread.sleep(50);
            } catch (Exception ignore) {
            }
        }
        if (httpRequest.getStatus() != 0) {
            return null;
        }
        return httpRequest.getResponse().content;
    }

    @Override
    public final void execute(final String contentId) {
        try {
            instance = this;
            final String url = this.url;
            final String requestToken = requestToken(url);
            if (requestToken == null) {
                IapManager.setResult(3);
                IapManager.setResultCode(-1);
            } else {
                // Drops two characters from each end of the response, so "xxTOKENyy" becomes
                // "TOKEN"; a response shorter than 4 characters throws, and the outer catch sets
                // no result.
                final String substring = requestToken.substring(2, requestToken.length() - 2);

                // prepareDeviceInfo is called before each DeviceInfo read.
                HttpRequest.prepareDeviceInfo();

                String imei = DeviceInfo.getImei();
                HttpRequest.prepareDeviceInfo();

                String hdid = DeviceInfo.getHdidfv();

                String ggiCode;
                String accountNumber;
                String federationDc;
                ggiCode = AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADGameGGI));
                // A missing JAD property is sent as "0".
                if (ggiCode == null) {
                    ggiCode = "0";
                }
                final String igpCode = IapManager.getGameCodeIgp();
                // A null account number becomes "0" and a null federation value becomes "", both
                // in the URL and in the headers.
                if (ScreenFacade.getScreenValueAa() == null) {
                    accountNumber = "0";
                } else {
                    accountNumber = ScreenFacade.getScreenValueAa();
                }

                if (ScreenFacade.getScreenValueX() == null) {
                    federationDc = "";
                } else {
                    federationDc = ScreenFacade.getScreenValueX();
                }
                // The key hashes the underscore-joined GGI code, account number, content id,
                // device id and a resource string; flavor 2 uses the HDIDFV as the device id, any
                // other flavor uses the IMEI.
                final String generateKey = AndroidHelper.hash(ggiCode + "_" + accountNumber + "_" + contentId + "_" + (IapManager.getFlavor() == 2 ? hdid : imei) + "_" + AndroidHelper.getString(R.string.k_CCWVSolsatra1));
                // The first argument is the first 16 characters of the hash of generateKey; the
                // second is generateKey from index 6 onward plus the stripped token, so
                // generateKey must be at least 6 characters long.
                Encryptor encryptor = new Encryptor(AndroidHelper.hash(generateKey).substring(0, 16), generateKey.substring(6, generateKey.length()) + substring);
                // The header token is the hex form of a resource string plus the device
                // ANDROID_ID, encrypted with this Encryptor.
                String token = Encryptor.toHex(encryptor.encrypt(AndroidHelper.getString(R.string.k_CCWVSolsatra2) + Settings.Secure.getString(AndroidHelper.getContext().getContentResolver(), "android_id")));
                final HashMap<String, String> httpHeaders = new HashMap<>();
                httpHeaders.put(AndroidHelper.getString(R.string.k_headerGGI), ggiCode);
                httpHeaders.put(AndroidHelper.getString(R.string.k_headerGLAcnum), accountNumber);
                httpHeaders.put(AndroidHelper.getString(R.string.k_headerUAndroid), token);
                httpHeaders.put(AndroidHelper.getString(R.string.k_headerGLAnonCredentials), IapManager.getAccountName());
                httpHeaders.put(AndroidHelper.getString(R.string.k_headerCredential), ScreenFacade.getScreenValueZ());
                httpHeaders.put(AndroidHelper.getString(R.string.k_headerFedClientID), ScreenFacade.getScreenValueY());
                httpHeaders.put(AndroidHelper.getString(R.string.k_headerFederationDC), federationDc);
                // Flavor 2 sends only the HDIDFV header, flavor 0 only the IMEI header, and any
                // other flavor sends both.
                if (IapManager.getFlavor() != 2) {
                    httpHeaders.put(AndroidHelper.getString(R.string.k_headerIMEI), imei);
                }
                if (IapManager.getFlavor() != 0) {
                    httpHeaders.put(AndroidHelper.getString(R.string.k_headerHDIDFV), hdid);
                }

                // run the webview thread on UI thread
                ((Activity) AndroidHelper.getContext()).runOnUiThread(new WebViewThread(this, url, ggiCode, accountNumber, contentId, generateKey, igpCode, httpHeaders));
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onPrepare() {
        final String proxyServer = PrefsStore.getSlot(24);
        final String proxyPort = PrefsStore.getSlot(25);
        final String verifyUrl = AndroidHelper.getString(R.string.k_verificationCCBillingURL);
        // A missing purchase id is concatenated as the text "null".
        final String params = AndroidHelper.getString(R.string.k_getParamPurchase_Id) + "=" + PrefsStore.getPurchaseIdOrNull();
        IapManager.setResult(1);
        final HttpRequest httpRequest = new HttpRequest(new DeviceInfo(proxyServer, proxyPort), true);
        httpRequest.post(verifyUrl, params);
        while (!httpRequest.isDone()) {
            try {
                Thread.sleep(50);
            } catch (Exception ignore) {
            }
        }
        if (httpRequest.getStatus() != 0) {
            IapManager.setResult(3);
            // Status -1000 or no network reports the status as the code and clears the purchase id
            // and slot 38. Other failures report -1 and keep the id, so hasPendingPurchase stays
            // true.
            if (httpRequest.getStatus() == -1000 || !DeviceInfo.isNetworkAvailable()) {
                IapManager.setResultCode(httpRequest.getStatus());
                PrefsStore.savePurchaseId("");
                PrefsStore.saveIndexed("", 38);
            } else {
                IapManager.setResultCode(-1);
            }
        } else {
            IapManager.setResult(7);
            // The current IapManager state is stored as text; handleResponseCode acts on it only
            // if it is "7".
            PrefsStore.saveIndexed("" + IapManager.getState(), 38);
        }
    }

    @Override
    public final boolean hasPendingPurchase() {
        String purchaseId = PrefsStore.getPurchaseIdOrNull();
        return purchaseId != null && !purchaseId.equals("");
    }

    @Override
    public final boolean handleResponseCode() {
        String pendingResult = PrefsStore.getSlot(38);
        // Only the value "7" is applied, and the slot is cleared so it is applied once.
        if (pendingResult != null && pendingResult.equals("7")) {
            IapManager.setResult(AndroidHelper.toInt(pendingResult));
            PrefsStore.saveIndexed("", 38);
            return true;
        }
        return false;
    }
}
