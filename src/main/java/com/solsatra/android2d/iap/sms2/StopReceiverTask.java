package com.solsatra.android2d.iap.sms2;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

final class StopReceiverTask extends TimerTask
{
  private static Timer timer = null;

  @Override
  public final void run()
  {
    try
    {
      AppUtils.getContext().unregisterReceiver(SmsBilling.smsReceiver);
    }
    catch (Exception localException)
    {
    }
    IapManager.setResult(2);
  }

  public static void stop()
  {
    if (timer != null)
    {
      timer.cancel();
      timer = null;
    }
  }
}
