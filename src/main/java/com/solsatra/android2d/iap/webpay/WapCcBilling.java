/*
 * Carrier credit-card billing through a web page. execute fetches a response from the profile URL,
 * derives a verification hash and an encrypted device signature, builds request headers, and posts
 * a WebViewLoadThread to the UI thread to open the payment page. onPrepare posts the stored
 * purchase id to a verification URL and records the outcome in IapManager and in preference slot
 * 38, and handleResponseCode later applies a stored result 7 once. The static instance holds the
 * profile that last ran execute, which the loader passes to the web view. Both HTTP calls block
 * their caller, polling every 50 ms.
 */
package com.solsatra.android2d.iap.webpay;

import android.app.Activity;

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

public final class WapCcBilling extends PurchaseProfile
{
	public static WapCcBilling instance = null;
	
	public WapCcBilling()
	{
		this.billingType = AndroidHelper.getString(R.string.k_WAPCCBilling);
	}
	
	@Override
	public final void execute(String contentId) 
	{
		try
		{	
			instance = this;
			String link = this.url;
			String urlResponse = requestSignedUrl(link);
			// A failed URL request reports result 3 with code -1.
			if(urlResponse == null)
			{
				IapManager.setResult(3);
				IapManager.setResultCode(-1);
				return;
			}
			// Drops two characters from each end of the response, which must therefore be at least
			// 4 characters long.
			urlResponse = urlResponse.substring(2, urlResponse.length()-2 );
				
			// Generate a verification code
			HttpRequest.prepareDeviceInfo();
			String imei = DeviceInfo.getImei();
			HttpRequest.prepareDeviceInfo();
			String hdidfv = DeviceInfo.getHdidfv();
			String ggi = AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADGameGGI));
			if(ggi == null)
				ggi = "0";
			String igpCode = IapManager.getGameCodeIgp();
			String accountNumber = (ScreenFacade.getScreenValueAa() == null ? "0" : ScreenFacade.getScreenValueAa());
			String federationDc = (ScreenFacade.getScreenValueX() == null ? "" : ScreenFacade.getScreenValueX());
			// The verification code hashes ggi, account number, content id, a device id (HDIDFV
			// for flavor 2, IMEI otherwise) and a resource string, joined by underscores.
			String verifyCode = AndroidHelper.hash(ggi + "_" + accountNumber + "_" + contentId + "_" + 
						  (IapManager.getFlavor() == 2 ? hdidfv : imei) + "_" + AndroidHelper.getString(R.string.k_CCWVSolsatra1));
			
			String deviceId =  android.provider.Settings.Secure.getString(AndroidHelper.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
			
			// The key is the first 16 characters of the hash of verifyCode. The second argument is
			// verifyCode from its seventh character onward plus the trimmed response. The
			// signature encrypts a resource string followed by ANDROID_ID, written as hex.
			Encryptor encryptor = new Encryptor(AndroidHelper.hash(verifyCode).substring(0, 16), verifyCode.substring(6, verifyCode.length()) + urlResponse);
			String signature = Encryptor.toHex(encryptor.encrypt(AndroidHelper.getString(R.string.k_CCWVSolsatra2)+deviceId));
			
			HashMap headers = new HashMap();
			headers.put(AndroidHelper.getString(R.string.k_headerGGI), ggi);
			headers.put(AndroidHelper.getString(R.string.k_headerGLAcnum), accountNumber);
			headers.put(AndroidHelper.getString(R.string.k_headerUAndroid), signature);
			headers.put(AndroidHelper.getString(R.string.k_headerGLAnonCredentials), IapManager.getAccountName());
			headers.put(AndroidHelper.getString(R.string.k_headerCredential), ScreenFacade.getScreenValueZ());
			headers.put(AndroidHelper.getString(R.string.k_headerFedClientID), ScreenFacade.getScreenValueY());
			headers.put(AndroidHelper.getString(R.string.k_headerFederationDC), federationDc);
			
			// Flavor 2 sends no IMEI header and flavor 0 no HDIDFV header; other flavors send
			// both.
			if(IapManager.getFlavor() != 2)
				headers.put(AndroidHelper.getString(R.string.k_headerIMEI), imei);
			if(IapManager.getFlavor() != 0)
				headers.put(AndroidHelper.getString(R.string.k_headerHDIDFV), hdidfv);
			// The thread is only posted as a Runnable, so run executes on the UI thread. The
			// context must be an Activity for the cast.
			Thread wapThread = new WebViewLoadThread(this, link, ggi, accountNumber, contentId, verifyCode, igpCode, headers);
			((Activity)AndroidHelper.getContext()).runOnUiThread(wapThread);
		}
		catch(Exception e1)
		{
		}
	}
	
	@Override
	public final void onPrepare()
	{
		  // The proxy server and port come from preference slots 24 and 25. Result 1 is set before
		  // the request.
		  String proxyServer = PrefsStore.getSlot(24);
		  String proxyPort = PrefsStore.getSlot(25);
		  String url = AndroidHelper.getString(R.string.k_verificationCCBillingURL);
		  String data = AndroidHelper.getString(R.string.k_getParamPurchase_Id) + "=" + PrefsStore.getPurchaseIdOrNull();
		  IapManager.setResult(1);
		  
		  DeviceInfo deviceInfo = new DeviceInfo(proxyServer, proxyPort);
		  HttpRequest httpConnection = new HttpRequest(deviceInfo, true);
		  httpConnection.post(url, data);
		  
		  while(!httpConnection.isDone())
		  {
		   try{
		    Thread.sleep(50L);
		   }catch(Exception e1){
		   }
		  }
		  if(httpConnection.getStatus() != 0)
		  {
		   IapManager.setResult(3);
		   // If the status is not -1000 and the network is up, code -1 is reported and the stored
		   // purchase state is kept. Otherwise the status itself becomes the code and the purchase
		   // id and slot 38 are cleared.
		   if (httpConnection.getStatus() != -1000 && DeviceInfo.isNetworkAvailable())
		   {
		    IapManager.setResultCode(-1);
		   }
		   else
		   {
		    IapManager.setResultCode(httpConnection.getStatus());
		    // reset stored purchase state
		    PrefsStore.savePurchaseId("");
		    PrefsStore.saveIndexed("", 38);
		   }
		  }
		  else
		  {
		   IapManager.setResult(7);
		   // On success the current manager state is saved in slot 38, where handleResponseCode
		   // looks for "7".
		   PrefsStore.saveIndexed(IapManager.getState() + "", 38);
		  }
		}
	
	@Override
	public final boolean hasPendingPurchase()
	{
		String pid = PrefsStore.getPurchaseIdOrNull();
		return pid != null && ! pid.equals("");
	}
	
	@Override
	public final boolean handleResponseCode()
	{
		// Only a stored "7" is applied. The slot is then cleared, so the result is reported once.
		String pendingResult = PrefsStore.getSlot(38);
		if (pendingResult != null && pendingResult.equals("7"))
		{
			IapManager.setResult(AndroidHelper.toInt(pendingResult));
			PrefsStore.saveIndexed("", 38);
			return true;
		}
		return false;
	}
	
	private static String requestSignedUrl(String link)
	{
		String proxyServer = PrefsStore.getSlot(24);
		String proxyPort = PrefsStore.getSlot(25);
		DeviceInfo deviceInfo = new DeviceInfo(proxyServer, proxyPort);
		HttpRequest httpConnection = new HttpRequest(deviceInfo, true);
		httpConnection.request(link);
		while(!httpConnection.isDone()) // wait for request to finish
		{
			try{
				Thread.sleep(50L);
			}catch (Exception e3) {
			}
			
		}
		// Any non-zero status gives null; otherwise the response body is returned.
		if(httpConnection.getStatus() != 0)
		{
			return null;
		}
		else 
		{
			return httpConnection.getResponse().content;
		}
	}
}
