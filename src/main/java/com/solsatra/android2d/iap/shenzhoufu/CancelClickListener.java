/*
 * Negative-button handler for the purchase confirmation dialog: it only cancels the dialog, which
 * then triggers the dialog's cancel listener.
 */
package com.solsatra.android2d.iap.shenzhoufu;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	CancelClickListener(ConfirmDialogThread confirmDialogThread) {
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
