/*
 * Hands a ShowDialogTask to the activity's runOnUiThread, so the dialog is shown on the UI thread
 * whichever thread runs this.
 */
package com.solsatra.android2d.iap.carrier;

import com.solsatra.android2d.iap.IapManager;

final class ShowDialogThread extends Thread {
    ShowDialogThread() {
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        IapManager.getActivity().runOnUiThread(new ShowDialogTask(this));
    }
}
