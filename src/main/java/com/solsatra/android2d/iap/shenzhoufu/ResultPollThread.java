/*
 * Queries the purchase status for the stored transaction id, signing the query with an MD5 hash of
 * the transaction id, phone number, current time and salt. It waits for the request in 50 ms
 * steps. Success sets result 7. Failure reschedules the poll through RetryTimerTask after 5 ms
 * with retryCount + 1, and once retryCount is above 4 it reports result 3 with the request status.
 */
package com.solsatra.android2d.iap.shenzhoufu;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.HttpRequest;

import java.math.BigInteger;
import java.security.MessageDigest;

final class ResultPollThread extends Thread {
	
	private ShenzhoufuPayment owner;
	private int retryCount;
	
	ResultPollThread(ShenzhoufuPayment payment, int retryCount) {
		this.owner = payment;
		this.retryCount = retryCount;
	}
	
	@Override
	public final void run() {

		String md5;
		DeviceInfo deviceInfo = new DeviceInfo(this.owner.requestProxyServer, this.owner.requestProxyPort);
		HttpRequest httpRequest = new HttpRequest(deviceInfo, true);
		
		String time = Long.toString(System.currentTimeMillis());
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			String str = this.owner.transactionId +
					"_" + this.owner.phoneNumber +
					"_" + time +
					"_" + "SIGNATURE_SALT_PLACEHOLDER";
			md.update(str.getBytes());
			
			byte[] digest = md.digest();
			BigInteger bi = new BigInteger(1, digest);
			// Two hex digits per byte: the 16-byte MD5 digest gives the format %032x, which keeps
			// the leading zeros that BigInteger would drop.
			md5 = String.format("%0" + (digest.length << 1) + "x", bi);
		} catch (Exception e) {
			IapManager.setResult(3);
			// Code -11 marks a signing failure, the same code that startPayment uses.
			IapManager.setResultCode(-11);
			return;
		}
		
		httpRequest.queryPurchaseStatus(this.owner.apiUrl, this.owner.transactionId, time, this.owner.phoneNumber, md5);
		while (!httpRequest.isDone()) {
			try { 
				Thread.sleep(50L);
			} catch (Exception e) { }
		}
		
		if (httpRequest.getStatus() != 0) {
			// Give up after five retries, otherwise poll again later
			if (this.retryCount > 4) {
				IapManager.setResult(3);
				IapManager.setResultCode(httpRequest.getStatus());
			} else
				RetryTimerTask.schedule(5L, this.retryCount + 1, this.owner);
		} else {
			IapManager.setResult(7);
		}
	}
}
