package com.solsatra.android2d.iap.sms2;

import java.util.Timer;
import java.util.TimerTask;

final class RetryTimerTask extends TimerTask
{
  private static int retryCount;
  private static SmsBilling billing;
  private static Timer timer;

  @Override
  public final void run()
  {
    billing.retryVerification(retryCount);
  }

  public static void schedule3(long paramLong, int paramInt, SmsBilling paramSmsBilling)
  {
    retryCount = paramInt;
    billing = paramSmsBilling;
    timer = new Timer();
    timer.schedule(new RetryTimerTask(), paramLong);
  }
}
