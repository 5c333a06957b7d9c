/*
 * Cancel-button handler for the purchase confirmation dialog. It closes the shared dialog, records
 * result 10 and calls ScreenFacade.initScreen.
 */
package com.solsatra.android2d.iap;

import android.view.View;

import com.solsatra.android.GAND.GloftFIEF.ScreenFacade;

final class CancelClickListener implements View.OnClickListener {

    /**
     * The PurchaseRunnable argument is not kept.
     */
    CancelClickListener(final PurchaseRunnable pr) {
    }

    @Override
    public final void onClick(final View v) {
        IapManager.instance.progressDialog.cancel();
        IapManager.setResult(10);
        ScreenFacade.initScreen();
    }
}
