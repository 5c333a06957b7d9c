/*
 * Builds, but does not show, the purchase confirmation dialog with localized button labels, and
 * stores it in the payment's confirmDialog for ShowDialogThread to show. Although it extends
 * Thread, execute passes it to runOnUiThread, so run executes on the UI thread.
 */
package com.solsatra.android2d.iap.shenzhoufu;

import android.app.AlertDialog;

import com.solsatra.android2d.iap.utils.AndroidHelper;

final class ConfirmDialogThread extends Thread {

	final String message;
	final ShenzhoufuPayment owner;
	
	ConfirmDialogThread(ShenzhoufuPayment payment, String message) {
		this.owner = payment;
		this.message = message;
	}
	
	@Override
	public final void run() {
		// Reset so a confirmation from an earlier dialog cannot suppress the cancel result of this
		// one.
		ShenzhoufuPayment.dialogConfirmed = false;
		
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AndroidHelper.getContext());
		builder
			.setMessage(owner.getNotifyText())
			.setCancelable(true)
			.setPositiveButton(ShenzhoufuPayment.getConfirmLabel(), new ConfirmClickListener(this))
			.setNegativeButton(ShenzhoufuPayment.getCancelLabel(), new CancelClickListener(this))
			.setOnCancelListener(new CancelListener(this));
		// Must be assigned before ShowDialogThread runs, and execute queues the two runnables in
		// that order.
		owner.confirmDialog = builder.create();
	}
}
