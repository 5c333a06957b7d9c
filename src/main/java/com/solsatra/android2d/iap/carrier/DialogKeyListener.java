/*
 * Key handler for the auto-detect dialog that turns a back-key release into a cancel.
 */
package com.solsatra.android2d.iap.carrier;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.solsatra.android2d.iap.IapManager;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
    DialogKeyListener(AutodetectDialog autodetectDialog) {
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Back key released: treat as cancel
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            PurchaseManager.dialog.dismiss();
            PurchaseManager.dialogOpen = false;
            ProfileManager.getInstance().setSelectedCarrier("");
            ProfileManager.getInstance().setSelectedOperator("");
            IapManager.setResult(11);
            IapManager.setResultCode(-13);
        }
        // Returns true for every key, down or up, so the dialog never handles keys itself; back
        // cancels only on release, so the cancel steps run once per press.
        return true;
    }
}
