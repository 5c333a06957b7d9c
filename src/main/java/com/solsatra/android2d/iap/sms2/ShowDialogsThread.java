package com.solsatra.android2d.iap.sms2;

import android.app.AlertDialog;

import com.solsatra.android2d.iap.utils.AndroidHelper;

final class ShowDialogsThread extends Thread
{
  final SmsBilling owner;

  ShowDialogsThread(SmsBilling paramSmsBilling)
  {
    this.owner = paramSmsBilling;
  }

  @Override
  public final void run()
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(AndroidHelper.getContext());
    SmsBilling localSmsBilling1 = this.owner;
    localBuilder.setMessage(this.owner.getSmsText()).setCancelable(false).setPositiveButton(SmsBilling.getContinueLabel(), new ConfirmListener(this));
    SmsBilling localSmsBilling2 = this.owner;
    localBuilder.setNegativeButton(SmsBilling.getCancelLabel(), new CancelListener(this));
    this.owner.firstDialog = localBuilder.create();
    SmsBilling localSmsBilling3 = this.owner;
    localBuilder.setMessage(this.owner.getSmsNumber()).setCancelable(false).setPositiveButton(SmsBilling.getContinueLabel(), new RetryListener(this));
    this.owner.secondDialog = localBuilder.create();
  }
}
