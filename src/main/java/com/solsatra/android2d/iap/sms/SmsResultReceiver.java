package com.solsatra.android2d.iap.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solsatra.android2d.iap.BillingBase;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AppUtils;
import com.solsatra.android2d.iap.utils.PrefsStore;
import app.core.config.AppSettings;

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
					AppUtils.getContext().registerReceiver(SmsBilling.smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
				SmsTimeout.startTimeout(30 * 1000);
				PrefsStore.markSmsSent();
				PrefsStore.setValue(BillingBase.prefKeys[0], "1");  
				PrefsStore.setValue(BillingBase.prefKeys[1], IapManager.getDeviceKey());  
				PrefsStore.setValue(BillingBase.prefKeys[2], String.valueOf(IapManager.getItemIndex()));  
				PrefsStore.setValue(BillingBase.prefKeys[6], IapManager.getItemId());  
				AppSettings.smsSendState = 2;
				
				break;
			default:
				IapManager.setSmsPending(false);
				IapManager.setResult(3);			
				IapManager.setResultCode(-1);
				PrefsStore.setValue(BillingBase.prefKeys[0], "0");  
				AppSettings.smsSendState = 2;
				break;
		}

		AppUtils.getContext().unregisterReceiver(this);
	}
}
