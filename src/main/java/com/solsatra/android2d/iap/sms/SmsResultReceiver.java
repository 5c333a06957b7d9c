/*
 * Handles the sent-status broadcast for one purchase SMS. On RESULT_OK it marks the SMS pending
 * and sets state 12. Unless the app is paused, it registers the reply receiver, then starts a
 * 30-second SmsTimeout and records the device key, item index and id. Any other status fails the
 * purchase with result 3 and code -1. Both paths unregister this instance, so each instance
 * handles exactly one broadcast.
 */
package com.solsatra.android2d.iap.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solsatra.android2d.iap.BillingBase;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.PrefsStore;
import engine.core.settings.AppSettings;

//Broadcast receiver for result of the sent SMS
final class SmsResultReceiver extends BroadcastReceiver
{
	SmsResultReceiver (SmsBilling sms) {}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		switch (getResultCode())
		{
			case Activity.RESULT_OK:
				IapManager.setSmsPending(true);
				IapManager.setResult(12);
				if( IapManager.paused == false )
					AndroidHelper.getContext().registerReceiver(SmsBilling.smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
				// 30 * 1000 ms; when it expires, SmsTimeout unregisters the reply receiver.
				SmsTimeout.startTimeout(30 * 1000);
				PrefsStore.markSmsSent();
				PrefsStore.putPref(BillingBase.keyNames[0], "1");  
				PrefsStore.putPref(BillingBase.keyNames[1], IapManager.getDeviceKey());  
				PrefsStore.putPref(BillingBase.keyNames[2], String.valueOf(IapManager.getItemIndex()));  
				PrefsStore.putPref(BillingBase.keyNames[6], IapManager.getItemId());  
				AppSettings.smsSendState = 2;
				
				break;
			default:
				IapManager.setSmsPending(false);
				IapManager.setResult(3);			
				IapManager.setResultCode(-1);
				PrefsStore.putPref(BillingBase.keyNames[0], "0");  
				AppSettings.smsSendState = 2;
				break;
		}

		AndroidHelper.getContext().unregisterReceiver(this);
	}
}
