/*
 * Yes-button handler for the resend dialog. It runs execute on the owner's profile with that
 * profile's extra parameter, then dismisses the shared dialog.
 */
package com.solsatra.android2d.iap;

import android.view.View;

final class ResendYesListener implements View.OnClickListener {

    private ConfirmRunnable parent;

    ResendYesListener(final ConfirmRunnable cr) {
        parent = cr;
    }

    @Override
    public final void onClick(final View v) {
        parent.confirmation.execute(parent.confirmation.getExtraParam());
        IapManager.instance.progressDialog.dismiss();
    }
}
