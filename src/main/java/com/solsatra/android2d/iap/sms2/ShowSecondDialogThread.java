package com.solsatra.android2d.iap.sms2;

/**
 * Shows the second dialog on the UI thread when posted from SmsSentReceiver.
 */
final class ShowSecondDialogThread extends Thread
{
  private SmsSentReceiver owner;

  ShowSecondDialogThread(SmsSentReceiver paramSmsSentReceiver)
  {
    this.owner = paramSmsSentReceiver;
  }

  @Override
  public final void run()
  {
    this.owner.owner.secondDialog.show();
  }
}
