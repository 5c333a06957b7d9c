package com.solsatra.android2d.iap.sms2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.BillingBase;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.PrefsStore;

/**
 * Scans incoming messages for a code, only while slot 0 is set and slot 5 is not.
 */
final class SmsReceiver extends BroadcastReceiver
{
  SmsReceiver(SmsBilling paramSmsBilling)
  {
  }

  private static int parseCode(String paramString)
  {
		try {
			int i = Integer.parseInt(paramString);
			return i;
		} catch (NumberFormatException e) {
			return -1;
		}
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
	try {
	  // Delivery can come before any context is set, so the receiving one is stored.
	  if (AndroidHelper.getContext() == null) {
		  AndroidHelper.setContext(paramContext);
	  }
	  if (!PrefsStore.isSlot0Set()) return;
	  if (PrefsStore.isSlot5Set()) return;
	  Bundle localBundle = paramIntent.getExtras();
	  if (localBundle == null) {
		  return;
	  }
	  Object[] arrayOfObject = (Object[])(Object[])localBundle.get("pdus");
	  SmsMessage[] arrayOfSmsMessage = new SmsMessage[arrayOfObject.length];
	  for (int i = 0;;) {
		if (i >= arrayOfSmsMessage.length) {
			break;
		}
		arrayOfSmsMessage[i] = SmsMessage.createFromPdu((byte[])(byte[])arrayOfObject[i]);
		// The last five-digit number in the message body is taken as the code.
		String[] arrayOfString = arrayOfSmsMessage[i].getMessageBody().replace('.', ' ').split(" ");
		String str = "";
		for (int j = 0; j < arrayOfString.length; j++)
		{
		  int k = parseCode(arrayOfString[j]);
		  // Any five characters that parse count: "01234" yields 1234, so str becomes "1234" with
		  // the leading zero dropped.
		  if ((k != -1) && (arrayOfString[j].length() == 5))
			  str = "" + k;
		}
		if ((!str.equals("")) && (IapManager.verifyMsisdn(str)))
		{
		  // A verified code writes "1" under keyNames[5], so later messages return early above,
		  // and the timeout is cancelled.
		  PrefsStore.putPref(BillingBase.keyNames[5], "1");
		  StopReceiverTask.stop();
		  try
		  {
			AndroidHelper.getContext().unregisterReceiver(this);
			// i is advanced in every branch; a branch that skipped it would loop forever.
			i++;
		  }
		  catch (Exception localException2)
		  {
			i++;
		  }
		}
		else
		{
		  i++;
		}
	  }
	}catch (Exception e) {
	}
  }
}
