/*
 * Schedules one delayed retryPayment call on a new Timer, keeping the retry count and payment in
 * static fields, so a later schedule overwrites the values that a pending task will read.
 */
package com.solsatra.android2d.iap.shenzhoufu;

import java.util.Timer;
import java.util.TimerTask;

final class RetryTimerTask extends TimerTask {

	private static Timer timer;
	private static int retryCount;
	private static ShenzhoufuPayment payment;
	
	public static void schedule(long delay, int count, ShenzhoufuPayment shenzhoufuPayment) {
		retryCount = count;	
		payment = shenzhoufuPayment;
		timer = new Timer();
		
		timer.schedule(new RetryTimerTask(), delay);
	}
	
	
	@Override
	public final void run() {
		payment.retryPayment(retryCount);
	}

	
}
