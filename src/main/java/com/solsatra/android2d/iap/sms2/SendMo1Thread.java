package com.solsatra.android2d.iap.sms2;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.BillingBase;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.PrefsStore;

/**
 * Sends the first message to firstNumber; the outcome arrives at SmsSentReceiver through the
 * "MO1_SENT" broadcast.
 */
final class SendMo1Thread extends Thread
{
  private SmsBilling owner;

  SendMo1Thread(SmsBilling paramSmsBilling)
  {
    this.owner = paramSmsBilling;
  }

  @Override
  public final void run()
  {
    try
    {
      // An empty number ends with result 3, code -5, and returns before setFlagStub below is
      // reached.
      if (!SmsBilling.hasValue(this.owner.firstNumber))
      {
        IapManager.setResult(3);
        IapManager.setResultCode(-5);
        return;
      }
      // The receiver is registered before sending, so the sent broadcast cannot arrive unheard.
      PendingIntent localPendingIntent = PendingIntent.getBroadcast(AndroidHelper.getContext(), 0, new Intent("MO1_SENT"), 0);
      AndroidHelper.getContext().registerReceiver(new SmsSentReceiver(this.owner), new IntentFilter("MO1_SENT"));
      SmsManager.getDefault().sendTextMessage(this.owner.firstNumber, null, this.owner.firstSmsText, localPendingIntent, null);
    }
    catch (Throwable localThrowable)
    {
      // Any failure clears the pending flag, writes "0" under keyNames[0] and ends with result 3,
      // code -1.
      IapManager.setSmsPending(false);
      PrefsStore.putPref(BillingBase.keyNames[0], "0");
      IapManager.setResult(3);
      IapManager.setResultCode(-1);
    }
    // Reached after a send attempt or a failure, never after the empty-number return.
    IapManager.setFlagStub(false);
  }
}
