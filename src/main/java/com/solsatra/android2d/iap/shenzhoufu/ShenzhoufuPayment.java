/*
 * Purchase profile for this billing type. execute queues a confirmation dialog on the UI thread,
 * and confirming it calls startPayment, which gathers order fields from the profile and device,
 * signs them with MD5, checks them and hands off to PurchaseThread. That thread obtains a
 * transaction id, then ResultPollThread polls the status, with RetryTimerTask spacing the retries.
 * Progress and outcome are reported only through IapManager.setResult and setResultCode, and the
 * package-private fields set here are read later by those threads.
 */
package com.solsatra.android2d.iap.shenzhoufu;

import android.app.Activity;
import android.app.AlertDialog;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billing.PurchaseProfile;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.HttpRequest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public final class ShenzhoufuPayment extends PurchaseProfile {

	/**
	 * Shared by the dialog listeners: set true when the positive button is pressed, and reset when
	 * a new dialog is built and after a cancel.
	 */
	public static boolean dialogConfirmed = false;
	String purchaseUrl;
	String apiUrl;
	String gameCode;
	String itemCode;
	String itemPrice;
	String channelCode;
	String reserved1;
	String reserved2;
	String phoneNumber;
	String subscriberId;
	String reserved3;
	String transactionId;
	String requestProxyServer;
	String requestProxyPort;
	/**
	 * Built by ConfirmDialogThread and shown by ShowDialogThread.
	 */
	AlertDialog confirmDialog;
	private static String cachedSignA = null;
	private static String cachedSignB = null;
	private static String cachedSignC = null;
	private static String cachedSignD = null;
	private Activity activity;
	
	/**
	 * Copies the proxy settings from the profile and takes the hosting Activity from the helper
	 * context; the cast fails if that context is not an Activity.
	 */
	public ShenzhoufuPayment() {
		this.requestProxyServer = super.proxyServer;
		this.requestProxyPort = super.proxyPort;
		
		String language = Locale.getDefault().getLanguage().toUpperCase(Locale.US);
		this.billingType = AndroidHelper.getString(R.string.k_ShenzhoufuBilling);

		activity = (Activity)AndroidHelper.getContext();
	}
	
	/**
	 * Runs on the UI thread from the confirm button. It maps generic profile fields onto request
	 * fields: vendor becomes the purchase URL, gameName the status API URL and footer the channel
	 * code. A missing subscriber id defaults to "0".
	 */
	static void startPayment(ShenzhoufuPayment shenzhoufuPayment, String itemCode) {
		
		shenzhoufuPayment.purchaseUrl = shenzhoufuPayment.vendor;
		shenzhoufuPayment.apiUrl = shenzhoufuPayment.gameName;
		shenzhoufuPayment.gameCode = IapManager.getGameCodeIgp();
		shenzhoufuPayment.itemCode = itemCode;
		shenzhoufuPayment.itemPrice = shenzhoufuPayment.price;
		shenzhoufuPayment.channelCode = shenzhoufuPayment.footer;
		shenzhoufuPayment.reserved1 = "0";
		shenzhoufuPayment.reserved2 = "0";
		
		HttpRequest.prepareDeviceInfo();
		shenzhoufuPayment.phoneNumber = AndroidHelper.getDHeader();

		shenzhoufuPayment.subscriberId = IapManager.getSubscriberId();
		if (shenzhoufuPayment.subscriberId == null) {
			shenzhoufuPayment.subscriberId = "0";
		}
		shenzhoufuPayment.reserved3 = "0";
		
		String time = Long.toString(System.currentTimeMillis());
		String md5 = null;
		
		// Request signature: MD5 over the order fields, the time and a shared salt
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			String str = shenzhoufuPayment.gameCode +
					"_" + shenzhoufuPayment.itemPrice +
					"_" + shenzhoufuPayment.channelCode +
					"_" + shenzhoufuPayment.itemCode +
					"_" + shenzhoufuPayment.reserved1 +
					"_" + shenzhoufuPayment.reserved2 +
					"_" + shenzhoufuPayment.phoneNumber +
					"_" + (String)null +
					"_" + (String)null +
					"_" + (String)null +
					"_" + time +
					"_" + shenzhoufuPayment.subscriberId +
					"_" + "SIGNATURE_SALT_PLACEHOLDER";
			md.update(str.getBytes());
			
			byte[] digest = md.digest();
			BigInteger bi = new BigInteger(1, digest);
			md5 = String.format("%0" + (digest.length << 1) + "x", bi);
		} catch (Exception e) {
			// Result 3 with code -11 reports that the signature could not be computed.
			IapManager.setResult(3);
			IapManager.setResultCode(-11);
			clearCachedSigns();
			return;
		}
		
		// Re-read from the profile so PurchaseThread and ResultPollThread use the current proxy
		// values.
		shenzhoufuPayment.requestProxyServer = shenzhoufuPayment.proxyServer;
		shenzhoufuPayment.requestProxyPort = shenzhoufuPayment.proxyPort;
		
		String language = Locale.getDefault().getLanguage().toUpperCase(Locale.US);
		
		// Without a game code or phone number the result code is -5, and without an item code it
		// is -2. Otherwise result 1 marks the purchase as in progress, and PurchaseThread receives
		// the same time and md5 so that the request carries exactly the signed values.
		if (isNotEmpty(shenzhoufuPayment.gameCode) && isNotEmpty(shenzhoufuPayment.phoneNumber)) {
			if (isNotEmpty(shenzhoufuPayment.itemCode)) {
				IapManager.setResult(1);
				new PurchaseThread(shenzhoufuPayment, time, md5).start();
				return;
			}
			IapManager.setResult(3);
			IapManager.setResultCode(-2);
			clearCachedSigns();
			return;
		}
		
		IapManager.setResult(3);
		IapManager.setResultCode(-5);
		clearCachedSigns();
	}
	
	/**
	 * Both runnables run on the UI thread in queue order, so the dialog exists before show is
	 * called. The item code becomes the dialog thread's message and reaches startPayment from
	 * there; the dialog text itself comes from getNotifyText.
	 */
	@Override
	public final void execute(String itemCode) {
		
		activity.runOnUiThread(new ConfirmDialogThread(this, itemCode));
		activity.runOnUiThread(new ShowDialogThread(this));
	}
	
	/**
	 * Index-aligned with continueLabels and cancelLabels: entry i of each array belongs to
	 * language code i.
	 */
	private static String countryCodes[] = {
		"EN", "FR", "DE", "ES", "IT", 
		"BR", "PT", "TR", "RU", "PL", 
		"ZH", "KR", "JP", "TH", "VI" 
	};
	
	private static String continueLabels[] = {
		"Continue", "Continuer", "Weiter", "Continuar", "Continua",
		"Continuar", "Continuar", "Devam", "Продолжить", "Kontynuuj",
		"继续", "계속", "コンティニュー", "เล่นเกมต่อ", "Tiếp tục"
	};

	private static String cancelLabels[] = {
		"Cancel", "Annuler", "Abbrechen", "Cancelar", "Annulla",
		"Cancelar", "Cancelar", "İptal", "Отмена", "Anuluj",
		"取消", "취소", "キャンセル", "ยกเลิก", "Hủy bỏ"
	};
	
	/**
	 * The linear scan keeps the last match, and an unknown language leaves index 0, giving the
	 * first label. For example, language "fr" becomes "FR", which matches index 1 and returns
	 * "Continuer".
	 */
	public static String getConfirmLabel() {
		String language = IapManager.getLanguage().toUpperCase(Locale.US);
		int index = 0;
		for (int i = 0; i < countryCodes.length; i++) {
			if (language.compareTo(countryCodes[i]) == 0) {
				index = i;
			}
		}
		if (index < continueLabels.length) {
			return continueLabels[index];
		}
		return continueLabels[0];	
	}
	
	/**
	 * Same lookup as getConfirmLabel, applied to cancelLabels.
	 */
	public static String getCancelLabel() {
		String language = IapManager.getLanguage().toUpperCase(Locale.US);
		int index = 0;
		for (int i = 0; i < countryCodes.length; i++) {
			if (language.compareTo(countryCodes[i]) == 0) {
				index = i;
			}
		}
		if (index < cancelLabels.length) {
			return cancelLabels[index];
		}
		return cancelLabels[0];	
	}
	
	/**
	 * Called on each early exit of startPayment, and by PurchaseThread once the request has been
	 * sent.
	 */
	static void clearCachedSigns() {
		ShenzhoufuPayment.cachedSignA = null;
		ShenzhoufuPayment.cachedSignB = null;
		ShenzhoufuPayment.cachedSignC = null;
		ShenzhoufuPayment.cachedSignD = null;
	}
	
	/**
	 * The payment argument is ignored; the method only delegates.
	 */
	static void clearCachedSigns2(ShenzhoufuPayment shenzhoufuPayment) {
		ShenzhoufuPayment.clearCachedSigns();
	}
	
	/**
	 * Each call starts a new poll thread. PurchaseThread begins with 0, and ResultPollThread stops
	 * rescheduling once the count is above 4.
	 */
	public final void retryPayment(int retryCount) {
		new ResultPollThread(this, retryCount).start();
	}
}
