/*
 * Key handler for the message dialog: releasing Back records result 10 and cancels the dialog.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CancelKeyListener implements DialogInterface.OnKeyListener {

    CancelKeyListener(MessageDialogThread messagedialogthread) {
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        if(i == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP) {
            IapManager.setResult(10);
            dialoginterface.cancel();
        }
        // Returning true for every key consumes all key events, so only Back on release has any
        // effect.
        return true;
    }

}
