package com.solsatra.android2d.iap.sms2;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.HttpRequest;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Verifies the access token and reschedules itself through RetryTimerTask on failure.
 */
final class VerifyThread extends Thread
{
  private int retryCount;
  private SmsBilling owner;

  VerifyThread(SmsBilling paramSmsBilling, int paramInt)
  {
    this.owner = paramSmsBilling;
    this.retryCount = paramInt;
  }

  @Override
  public final void run()
  {
    HttpRequest localHttpRequest = new HttpRequest(new DeviceInfo(this.owner.requestProxyServer, this.owner.requestProxyPort), true);
    String timestamp = Long.toString(System.currentTimeMillis());
    String signature;
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      localMessageDigest.update((this.owner.accessToken + "_" + this.owner.deviceToken + "_" + timestamp + "_SALT_PLACEHOLDER").getBytes());
      byte[] arrayOfByte = localMessageDigest.digest();
      int[] arrayOfInt = new int[1];
      arrayOfInt[0] = 1;
      signature = String.format("%0" + (arrayOfByte.length << 1) + "x", new BigInteger(arrayOfInt[0], arrayOfByte));
    }
    catch (Exception localException)
    {
      StopReceiverTask.stop();
      IapManager.setResult(3);
      IapManager.setResultCode(-11);
      return;
    }
    localHttpRequest.sendVerifyRequest(this.owner.verifyUrl, this.owner.accessToken, timestamp, this.owner.deviceToken, signature);
    while (!localHttpRequest.isDone())
    {
      try
      {
        Thread.sleep(50L);
      }
      catch (Exception localException)
      {
      }
    }
    if (localHttpRequest.getStatus() != 0)
    {
      // Retries go on while the count is at most 4; starting at 0 that is six requests, after
      // which the last status ends with result 3.
      if (this.retryCount > 4)
      {
        StopReceiverTask.stop();
        IapManager.setResult(3);
        IapManager.setResultCode(localHttpRequest.getStatus());
        return;
      }
      // The delay is 5 ms, so a retry follows almost at once.
      RetryTimerTask.schedule(5L, this.retryCount + 1, this.owner);
      return;
    }
    // The timeout is stopped before result 7, so it cannot overwrite it with result 2.
    StopReceiverTask.stop();
    IapManager.setResult(7);
  }
}
