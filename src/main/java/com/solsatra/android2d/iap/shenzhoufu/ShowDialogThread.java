/*
 * Shows the dialog that ConfirmDialogThread stored on the payment; execute queues it on the UI
 * thread after that thread.
 */
package com.solsatra.android2d.iap.shenzhoufu;

final class ShowDialogThread extends Thread {

	private ShenzhoufuPayment owner;
	
	ShowDialogThread(ShenzhoufuPayment payment) {
		owner = payment;
	}
	
	@Override
	public final void run() {
		owner.confirmDialog.show();
	}
}
