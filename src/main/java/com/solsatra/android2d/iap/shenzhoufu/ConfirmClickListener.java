/*
 * Positive-button handler: it starts the payment with the dialog thread's payment and message,
 * which is the item code, then marks the dialog confirmed so CancelListener skips reporting a
 * cancellation.
 */
package com.solsatra.android2d.iap.shenzhoufu;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	
	private ConfirmDialogThread owner;

	ConfirmClickListener(ConfirmDialogThread confirmDialogThread) {
		this.owner = confirmDialogThread;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		ShenzhoufuPayment.startPayment(
			owner.owner,
			owner.message
		);
		ShenzhoufuPayment.dialogConfirmed = true;
	}
}
