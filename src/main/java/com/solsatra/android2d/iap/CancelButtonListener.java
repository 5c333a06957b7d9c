/*
 * OK-button handler for the message dialog: records result 10, then cancels the dialog; the
 * constructor argument is not kept.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

final class CancelButtonListener implements DialogInterface.OnClickListener {
    // OK

    CancelButtonListener(MessageDialogThread messagedialogthread){}
    public final void onClick(DialogInterface dialoginterface, int i) {
        IapManager.setResult(10);
        dialoginterface.cancel();	
    }
}
