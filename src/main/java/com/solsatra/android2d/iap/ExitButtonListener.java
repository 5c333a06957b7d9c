/*
 * Click handler that dismisses the shared progress dialog and then records result 2;
 * IapManager.instance and its progressDialog must be non-null.
 */
package com.solsatra.android2d.iap;

import android.view.View;

final class ExitButtonListener implements android.view.View.OnClickListener {

    ExitButtonListener(ConfirmRunnable confirmrunnable)
    {
    }

    public final void onClick(View view)
    {
        IapManager.instance.progressDialog.dismiss();
        IapManager.setResult(2);
    }

}
