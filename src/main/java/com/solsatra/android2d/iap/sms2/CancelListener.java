package com.solsatra.android2d.iap.sms2;

import android.content.DialogInterface;

import com.solsatra.android2d.iap.IapManager;

/**
 * Negative button of the first dialog: records result 3 and closes the dialog without sending
 * anything.
 */
final class CancelListener
  implements DialogInterface.OnClickListener
{
  CancelListener(ShowDialogsThread paramShowDialogsThread)
  {
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    IapManager.setResult(3);
    paramDialogInterface.cancel();
  }
}
