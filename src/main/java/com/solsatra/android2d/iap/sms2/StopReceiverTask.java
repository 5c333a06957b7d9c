package com.solsatra.android2d.iap.sms2;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timeout: when it fires, it unregisters the static receiver and sets result 2.
 */
final class StopReceiverTask extends TimerTask
{
  private static Timer timer = null;

  @Override
  public final void run()
  {
    try
    {
      AndroidHelper.getContext().unregisterReceiver(SmsBilling.smsReceiver);
    }
    catch (Exception localException)
    {
    }
    IapManager.setResult(2);
  }

  static void start(long paramLong)
  {
    // Cancels any earlier timer, so only one timeout is pending.
    stop();
    timer = new Timer();
    timer.schedule(new StopReceiverTask(), paramLong);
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
