package com.solsatra.android2d.iap.sms2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * State is static, so a new schedule replaces the count and billing seen by any task that has not
 * run yet.
 */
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

  /**
   * Each call makes a new Timer; count is handed unchanged to retryVerification.
   */
  public static void schedule(long delay, int count, SmsBilling smsBilling)
  {
    retryCount = count;
    billing = smsBilling;
    timer = new Timer();
    timer.schedule(new RetryTimerTask(), delay);
  }
}
