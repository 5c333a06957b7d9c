/*
 * Back-key handler for the purchase confirmation dialog. On release of the back key it closes the
 * dialog, records result 10 and calls ScreenFacade.initScreen, the same steps as
 * CancelClickListener.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftFIEF.ScreenFacade;

final class CancelKeyListener2 implements DialogInterface.OnKeyListener {

    CancelKeyListener2(final PurchaseRunnable pr) {
    }

    @Override
    public final boolean onKey(final DialogInterface dialog, final int keycode, final KeyEvent event) {
        // Acts only on the release of Back, so the press and release together trigger the cancel
        // steps once.
        if (keycode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            IapManager.instance.progressDialog.cancel();
            IapManager.setResult(10);
            ScreenFacade.initScreen();
        }
        // Returns true for every key, so the dialog gets no default key handling, including for
        // keys other than Back.
        return true;
    }
}
