/*
 * Back-key handler for an information dialog: on release of Back it dismisses the dialog, clears
 * IapManager.dialogShowing and sets AppSettings.dialogMode to 2.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyListener implements DialogInterface.OnKeyListener {

    @Override
    public final boolean onKey(final DialogInterface dialog, final int keycode, final KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            // Clearing this flag lets TncClickListener open its alert again.
            IapManager.dialogShowing = false;
            engine.core.settings.AppSettings.dialogMode = 2;
        }
        // Every key is consumed, not just Back.
        return true;
    }
}
