package com.solsatra.android2d.iap.sms2;

/**
 * Shows the first dialog on the UI thread once the token request has succeeded.
 */
final class ShowFirstDialogThread extends Thread
{
  private RequestTokenThread requestThread;

  ShowFirstDialogThread(RequestTokenThread paramRequestTokenThread)
  {
    this.requestThread = paramRequestTokenThread;
  }

  @Override
  public final void run()
  {
    this.requestThread.owner.firstDialog.show();
  }
}
