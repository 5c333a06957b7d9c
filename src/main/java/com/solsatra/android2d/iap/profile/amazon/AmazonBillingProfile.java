/*
 * Drives a web-based purchase. execute fetches a response from the profile url and derives a
 * verify hash and an encrypted signature from device, account and content ids. It collects these
 * as headers and opens a web view on the UI thread through WebViewPostThread. onPrepare posts the
 * stored purchase id to a verification URL and records the outcome in IapManager and preference
 * slot 38, which handleResponseCode reads later.
 */
package com.solsatra.android2d.iap.profile.amazon;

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

public final class AmazonBillingProfile extends PurchaseProfile
{
    /**
     * Set by each execute call and read by WebViewPostThread.run.
     */
    public static AmazonBillingProfile instance = null;

    public AmazonBillingProfile()
    {
        // Replaces the "" billingType that the base constructor set just before.
        billingType = AndroidHelper.getString(R.string.k_WAPAmazonBilling);
    }

    /**
     * Sends url through an HttpRequest using the proxy from slots 24 and 25, and polls isDone
     * every 50 ms, blocking the caller until it finishes. Returns the response content on status
     * 0, otherwise null.
     */
    private static String fetchSignedUrl(String url)
    {
    	String proxyServer = PrefsStore.getSlot(24);
    	String proxyPort = PrefsStore.getSlot(25);
        DeviceInfo deviceinfo = new DeviceInfo(proxyServer, proxyPort);
        HttpRequest httprequest = new HttpRequest(deviceinfo, true);
        httprequest.request(url);
        do
        {
            if(httprequest.isDone())
                break;
            try
            {
                Thread.sleep(50L);
            }
            catch(Exception exception) { }
        } while(true);
        if(httprequest.getStatus() != 0){
            return null;
        }
        else{
        	return httprequest.getResponse().content;
		}
    }	

    public final void execute(String contentId)
    {
        // An exception anywhere below is swallowed without recording a result.
        try
        {
            instance = this;
            String requestUrl = url;
            String response = fetchSignedUrl(requestUrl);
            if(response == null)
            {
                // A failed fetch records result 3 with code -1, and no web view is opened.
                IapManager.setResult(3);
                IapManager.setResultCode(-1);
            } else
            {
                // Drops two characters from each end: a 10-character response gives the 6
                // characters at indexes 2 to 7. A response shorter than 4 characters throws.
                String salt = response.substring(2, response.length() - 2);
                // prepareDeviceInfo is called again before each DeviceInfo getter.
                HttpRequest.prepareDeviceInfo();
                String imei = DeviceInfo.getImei();
                HttpRequest.prepareDeviceInfo();
                String hdidfv = DeviceInfo.getHdidfv();
                String ggi = AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADGameGGI));
                // A missing ggi property falls back to "0", as does a null account value below.
                if(ggi == null)
                    ggi = "0";
                String gameCode = IapManager.getGameCodeIgp();
                String accountNumber;
                if(ScreenFacade.getScreenValueAa() == null)
                    accountNumber = "0";
                else
                    accountNumber = ScreenFacade.getScreenValueAa();
                // Unlike ggi and the account number, a null federation value becomes "", not "0".
                String federationDc = ScreenFacade.getScreenValueX() == null ? "" : ScreenFacade.getScreenValueX();
                // verify hashes ggi, account number, content id, a device id and a resource
                // constant, joined with underscores; flavor 2 uses hdidfv, any other flavor uses
                // imei.
                String verify = AndroidHelper.hash((new StringBuilder()).append(ggi).append("_").append(accountNumber).append("_").append(contentId).append("_").append(IapManager.getFlavor() == 2 ? hdidfv : imei).append("_").append(AndroidHelper.getString(R.string.k_CCWVSolsatra1)).toString());
                // First argument: the first 16 characters of a hash of verify. Second argument:
                // verify without its first six characters, with the salt appended.
                Encryptor encryptor = new Encryptor(AndroidHelper.hash(verify).substring(0, 16), (new StringBuilder()).append(verify.substring(6, verify.length())).append(salt).toString());
                // Encrypts a resource prefix plus the device's android_id and hex-encodes the
                // result into the signature header value.
                String signature = Encryptor.toHex(encryptor.encrypt((new StringBuilder()).append(AndroidHelper.getString(R.string.k_CCWVSolsatra2)).append(Settings.Secure.getString(AndroidHelper.getContext().getContentResolver(), "android_id")).toString()));

                HashMap hashmap = new HashMap();
                hashmap.put(AndroidHelper.getString(R.string.k_headerGGI), ggi);
                hashmap.put(AndroidHelper.getString(R.string.k_headerGLAcnum), accountNumber);
                hashmap.put(AndroidHelper.getString(R.string.k_headerUAndroid), signature);
                hashmap.put(AndroidHelper.getString(R.string.k_headerGLAnonCredentials), IapManager.getAccountName());
                hashmap.put(AndroidHelper.getString(R.string.k_headerCredential), ScreenFacade.getScreenValueZ());
                hashmap.put(AndroidHelper.getString(R.string.k_headerFedClientID), ScreenFacade.getScreenValueY());
                hashmap.put(AndroidHelper.getString(R.string.k_headerFederationDC), federationDc);

                // Flavor 2 omits the imei header and flavor 0 omits the hdidfv header; any other
                // flavor sends both. The map then goes to WebViewPostThread, whose run is executed
                // on the UI thread through runOnUiThread rather than started as a thread.
                if(IapManager.getFlavor() != 2)
                {
                    hashmap.put(AndroidHelper.getString(R.string.k_headerIMEI), imei);
                }
                if(IapManager.getFlavor() != 0)
                {
                    hashmap.put(AndroidHelper.getString(R.string.k_headerHDIDFV), hdidfv);
                }
                ((Activity)AndroidHelper.getContext()).runOnUiThread(new WebViewPostThread(this, requestUrl, ggi, accountNumber, contentId, verify, gameCode, hashmap));
            }
        }
        catch(Exception _ex) { }
    }

    public final void onPrepare()
    {
        String proxyServer = PrefsStore.getSlot(24);
        String proxyPort = PrefsStore.getSlot(25);
        String verifyUrl = AndroidHelper.getString(R.string.k_verificationCCBillingURL);
        // The body is a single name=value pair; a null purchase id is appended as the text "null".
        String params = (new StringBuilder()).append(AndroidHelper.getString(R.string.k_getParamPurchase_Id)).append("=").append(PrefsStore.getPurchaseIdOrNull()).toString();
        // Result 1 is recorded before the blocking post below.
        IapManager.setResult(1);
        DeviceInfo deviceinfo = new DeviceInfo(proxyServer, proxyPort);
        HttpRequest httprequest = new HttpRequest(deviceinfo, true);
        httprequest.post(verifyUrl, params);
        do
        {
            if(httprequest.isDone())
                break;
            try
            {
                Thread.sleep(50L);
            }
            catch(Exception exception) { }
        } while(true);
        if(httprequest.getStatus() != 0)
        {
            IapManager.setResult(3);
            // Status -1000, or no network, reports the status itself as the code and clears the
            // stored purchase id and slot 38. Any other failure while the network is up reports -1
            // and keeps them.
            if(httprequest.getStatus() != -1000 && DeviceInfo.isNetworkAvailable())
            {
                IapManager.setResultCode(-1);
            } else
            {
                IapManager.setResultCode(httprequest.getStatus());
                PrefsStore.savePurchaseId("");
                PrefsStore.saveIndexed("", 38);
            }
        } else
        {
            // Stores IapManager.getState() as text in slot 38; handleResponseCode acts on it only
            // if that text is "7".
            IapManager.setResult(7);
            PrefsStore.saveIndexed((new StringBuilder()).append("").append(IapManager.getState()).toString(), 38);
        }
    }

    /**
     * A purchase is pending when the stored purchase id is neither null nor "".
     */
    public final boolean hasPendingPurchase()
    {
        String purchaseId = PrefsStore.getPurchaseIdOrNull();
        return purchaseId != null && !purchaseId.equals("");
    }

    /**
     * Only the text "7" in slot 38 counts: it is reapplied as result 7 and the slot is cleared, so
     * it fires once. Any other value, including null, returns false and changes nothing.
     */
    public final boolean handleResponseCode()
    {
        String pendingResult = PrefsStore.getSlot(38);
        if(pendingResult != null && pendingResult.equals("7"))
        {
            IapManager.setResult(AndroidHelper.toInt(pendingResult));
            PrefsStore.saveIndexed("", 38);
            return true;
        } else
        {
            return false;
        }
    }

}
