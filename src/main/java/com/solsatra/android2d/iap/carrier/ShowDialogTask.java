/*
 * Shows PurchaseManager.dialog; ShowDialogThread hands this task to runOnUiThread, and the dialog
 * must already be built, as AutodetectDialog.run does.
 */
package com.solsatra.android2d.iap.carrier;

final class ShowDialogTask extends Thread {
    ShowDialogTask(ShowDialogThread showDialogThread) {
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        PurchaseManager.dialog.show();
    }
}
