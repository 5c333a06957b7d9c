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
 * Same steps as SendMo1Thread, using secondNumber, secondSmsText and the "MO2_SENT" broadcast.
 */
final class SendMo2Thread extends Thread
{
  private SmsBilling owner;

  SendMo2Thread(SmsBilling paramSmsBilling)
  {
    this.owner = paramSmsBilling;
  }

  @Override
  public final void run()
  {
    try
    {
      if (!SmsBilling.hasValue(this.owner.secondNumber))
      {
        IapManager.setResult(3);
        IapManager.setResultCode(-5);
        return;
      }
      PendingIntent localPendingIntent = PendingIntent.getBroadcast(AndroidHelper.getContext(), 0, new Intent("MO2_SENT"), 0);
      AndroidHelper.getContext().registerReceiver(new SmsSentReceiver(this.owner), new IntentFilter("MO2_SENT"));
      SmsManager.getDefault().sendTextMessage(this.owner.secondNumber, null, this.owner.secondSmsText, localPendingIntent, null);
    }
    catch (Throwable localThrowable)
    {
      IapManager.setSmsPending(false);
      PrefsStore.putPref(BillingBase.keyNames[0], "0");
      IapManager.setResult(3);
      IapManager.setResultCode(-1);
    }
    IapManager.setFlagStub(false);
  }
}
