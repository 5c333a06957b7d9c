/*
 * Sends the signed purchase request on a background thread and waits for the response in 50 ms
 * steps. It then either reports failure with the request's status code, or stores the returned
 * transaction id and starts status polling through retryPayment(0).
 */
package com.solsatra.android2d.iap.shenzhoufu;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.HttpRequest;

final class PurchaseThread extends Thread {

	private ShenzhoufuPayment owner;
	private String timestamp;
	private String signature;
	
	PurchaseThread(ShenzhoufuPayment shenzhoufuPayment, String timestamp, String signature) {
		owner = shenzhoufuPayment;
		this.timestamp = timestamp;
		this.signature = signature;
	}
	
	@Override
	public final void run() {
		DeviceInfo deviceInfo = new DeviceInfo(owner.requestProxyServer, owner.requestProxyPort);
		HttpRequest httpRequest = new HttpRequest(deviceInfo, true);
		httpRequest.sendPurchaseRequest(
			owner.purchaseUrl,
			owner.gameCode,
			owner.itemCode,
			owner.itemPrice,
			owner.channelCode,
			owner.reserved1,
			owner.reserved2,
			owner.phoneNumber,
			timestamp,
			owner.subscriberId,
			null,
			null,
			null,
			null,
			signature
		);
		
		String[] result;
		// Cached signs are cleared as soon as the request has been sent, whatever its outcome.
		ShenzhoufuPayment.clearCachedSigns2(owner);
		// Wait until the server response is available
		while ((result = httpRequest.getResponseFields()) == null) { 
			try { 
				Thread.sleep(50L);
			} catch (Exception e) { }
		}
		// A non-zero status marks failure and is passed on as the result code; on success, field 1
		// of the response holds the transaction id that ResultPollThread signs and queries.
		if (httpRequest.getStatus() != 0) {
			IapManager.setResult(3);
			IapManager.setResultCode(httpRequest.getStatus());
		} else {
			owner.transactionId = result[1];
			owner.retryPayment(0);
		}
	}
}
