/*
 * Cancel button handler: dismisses the dialog, clears dialogOpen, resets the carrier and operator
 * to empty strings rather than null, and reports result 11 and code -13, the same steps
 * DialogKeyListener takes for back.
 */
package com.solsatra.android2d.iap.carrier;

import android.view.View;

import com.solsatra.android2d.iap.IapManager;

final class CancelClickListener implements View.OnClickListener {
    CancelClickListener(AutodetectDialog autodetectDialog) {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PurchaseManager.dialog.dismiss();
        PurchaseManager.dialogOpen = false;
        ProfileManager.getInstance().setSelectedCarrier("");
        ProfileManager.getInstance().setSelectedOperator("");
        IapManager.setResult(11);
        IapManager.setResultCode(-13);
    }
}
