/*
 * Back-key handler for the progress dialog: on key release it dismisses
 * IapManager.instance.progressDialog and records result 2.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitKeyListener implements DialogInterface.OnKeyListener {

    ExitKeyListener(ConfirmRunnable confirmrunnable)
    {
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        if(i == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP)
        {
            IapManager.instance.progressDialog.dismiss();
            IapManager.setResult(2);
        }
        // Every key event is consumed, so other keys do nothing while the dialog is shown.
        return true;
    }

}
