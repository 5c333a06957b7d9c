/*
 * OK handler for the auto-detect dialog: closes it, commits the operator chosen in the operator
 * spinner, refreshes the catalog, flags a purchase in progress and resumes billing through
 * IapManager.
 */
package com.solsatra.android2d.iap.carrier;

import android.view.View;

import com.solsatra.android2d.iap.IapManager;

final class OkClickListener implements View.OnClickListener {
    OkClickListener(AutodetectDialog autodetectDialog) {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PurchaseManager.dialog.dismiss();
        PurchaseManager.dialogOpen = false;
        PurchaseManager.selectOperator(PurchaseManager.operatorSpinner.getSelectedItem().toString());
        PurchaseManager.refreshCatalog();
        PurchaseManager.setPurchasing(true);
        IapManager.resumeBilling();
    }
}
