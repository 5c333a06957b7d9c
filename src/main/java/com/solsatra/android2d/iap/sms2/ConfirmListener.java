package com.solsatra.android2d.iap.sms2;

import android.content.DialogInterface;

/**
 * Positive button of the first dialog; starts sending the first message on a new thread, off the
 * UI thread.
 */
final class ConfirmListener
  implements DialogInterface.OnClickListener
{
  private ShowDialogsThread owner;

  ConfirmListener(ShowDialogsThread paramShowDialogsThread)
  {
    this.owner = paramShowDialogsThread;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    new SendMo1Thread(this.owner.owner).start();
  }
}
