package com.solsatra.android2d.iap.sms2;

import android.app.AlertDialog;

import com.solsatra.android2d.iap.utils.AndroidHelper;

/**
 * Run on the UI thread through runOnUiThread; builds both dialogs but shows neither.
 */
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
    localBuilder.setMessage(this.owner.getSmsText()).setCancelable(false).setPositiveButton(SmsBilling.getContinueLabel(), new ConfirmListener(this));
    localBuilder.setNegativeButton(SmsBilling.getCancelLabel(), new CancelListener(this));
    this.owner.firstDialog = localBuilder.create();
    // The builder is reused, so the second dialog keeps the cancel button set above; only the
    // message and positive button change.
    localBuilder.setMessage(this.owner.getSmsNumber()).setCancelable(false).setPositiveButton(SmsBilling.getContinueLabel(), new RetryListener(this));
    this.owner.secondDialog = localBuilder.create();
  }
}
