package com.solsatra.android2d.iap.sms2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solsatra.android2d.iap.BillingBase;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.PrefsStore;

/**
 * The sent status of the two SMS. Once the first (MO1_SENT) is out the second dialog shows; once
 * the second (MO2_SENT) is out the purchase is verified, and the code SMS awaited until
 * StopReceiverTask's time-out, which the verification's result stops. A send that failed ends
 * the purchase (3, -1).
 */
final class SmsSentReceiver extends BroadcastReceiver
{
  final SmsBilling owner;

  SmsSentReceiver(SmsBilling billing)
  {
    this.owner = billing;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    // Each send result unregisters this receiver before it is handled.
    AndroidHelper.getContext().unregisterReceiver(this);
    if (getResultCode() != Activity.RESULT_OK)
    {
      IapManager.setSmsPending(false);
      // A failed send clears the pending flag and stores "0" under the first key name, then sets
      // the result (3, -1).
      PrefsStore.putPref(BillingBase.keyNames[0], "0");
      IapManager.setResult(3);
      IapManager.setResultCode(-1);
    }
    else if ("MO1_SENT".equals(intent.getAction()))
    {
      this.owner.activity.runOnUiThread(new ShowSecondDialogThread(this));
    }
    else
    {
      PrefsStore.putPref(BillingBase.keyNames[0], "1");
      // The code SMS's receiver is registered before the verification starts, so a quick reply is
      // not missed. 30000 ms is a 30 s time-out.
      AndroidHelper.getContext().registerReceiver(SmsBilling.smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
      StopReceiverTask.start(30000L);
      this.owner.retryVerification(0);
    }
  }
}
