/*
 * OK-button handler for an information dialog. It dismisses the dialog and clears
 * IapManager.dialogShowing so that TncClickListener can open the alert again.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
        IapManager.dialogShowing = false;
    }
}
