/*
 * Reports a cancelled purchase as result 3 when the dialog closes without confirmation, then
 * resets the shared confirmation flag for the next dialog.
 */
package com.solsatra.android2d.iap.shenzhoufu;

import android.content.DialogInterface;

import com.solsatra.android2d.iap.IapManager;

final class CancelListener implements DialogInterface.OnCancelListener {

	CancelListener(ConfirmDialogThread confirmDialogThread) {
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (ShenzhoufuPayment.dialogConfirmed == false) {
			IapManager.setResult(3);
		}
		ShenzhoufuPayment.dialogConfirmed = false;		
	}
}
