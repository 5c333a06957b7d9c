package com.solsatra.android2d.iap.shenzhoufu;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.HttpRequest;

final class PurchaseThread extends Thread {

	private ShenzhoufuPayment owner;
	private String orderKey;
	private String payload;
	
	PurchaseThread(ShenzhoufuPayment shenzhoufuPayment, String paramString1, String paramString2) {
		owner = shenzhoufuPayment;
		orderKey = paramString1;
		payload = paramString2;
	}
	
	@Override
	public final void run() {
		DeviceInfo deviceInfo = new DeviceInfo(owner.apiKey, owner.apiSecret);
		HttpRequest httpRequest = new HttpRequest(deviceInfo, true);
		httpRequest.sendPurchaseRequest(
			owner.gameId,
			owner.deviceId2,
			owner.itemCode,
			owner.merchantId,
			owner.channelCode,
			owner.reserved1,
			owner.reserved2,
			owner.phoneNumber,
			orderKey,
			owner.sessionId,
			null,
			null,
			null,
			null,
			payload
		);
		
		String[] result;
		ShenzhoufuPayment.clearCachedSigns2(owner);
		// Wait until the server response is available
		while ((result = httpRequest.getResponseFields()) == null) { 
			try { 
				Thread.sleep(50L);
			} catch (Exception e) { }
		}
		if (httpRequest.getStatus() != 0) {
			IapManager.setResult(3);
			IapManager.setResultCode(httpRequest.getStatus());
		} else {
			owner.transactionId = result[1];
			owner.retryPayment(0);
		}
	}
}
