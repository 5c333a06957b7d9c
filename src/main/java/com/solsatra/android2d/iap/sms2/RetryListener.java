package com.solsatra.android2d.iap.sms2;

import android.content.DialogInterface;

/**
 * Positive button of the second dialog; starts sending the second message on a new thread.
 */
final class RetryListener
  implements DialogInterface.OnClickListener
{
  private ShowDialogsThread owner;

  RetryListener(ShowDialogsThread paramShowDialogsThread)
  {
    this.owner = paramShowDialogsThread;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    new SendMo2Thread(this.owner.owner).start();
  }
}
