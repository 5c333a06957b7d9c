/*
 * Sends owner.smsBody to the server number away from the caller's thread. The PendingIntent
 * delivers the send status to a newly registered SmsResultReceiver. An empty server number fails
 * with result 3 and code -5.
 */
package com.solsatra.android2d.iap.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.BillingBase;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.PrefsStore;
import engine.core.settings.AppSettings;

final class SmsSendThread extends Thread
{
	private SmsBilling owner;

	SmsSendThread(SmsBilling parent)
	{
		owner = parent;
	}

	@Override
	public final void run()
	{
		try
		{
			String receiverNumber = owner.getServerNumber();
			
			if(SmsBilling.hasText(receiverNumber))
			{
				PendingIntent pi = PendingIntent.getBroadcast(AndroidHelper.getContext(), 0, new Intent(AndroidHelper.getString(R.string.k_smsIntendName)), 0);
				AndroidHelper.getContext().registerReceiver(new SmsResultReceiver(owner), new IntentFilter(AndroidHelper.getString(R.string.k_smsIntendName)));
				android.telephony.SmsManager.getDefault().sendTextMessage(receiverNumber, null, owner.smsBody, pi, null);
				AppSettings.smsSendState = 1;
			}
			else
			{
				IapManager.setResult(3);
				IapManager.setResultCode(-5);
				return;
			}	
		}catch(Throwable e){
			// The first failure strips the order prefix and resends on a new thread. A failure on
			// that retry raises the count to 2, resets it to 0 and fails with result 3 and code
			// -1.
			SmsBilling.retryCount++;
			if(SmsBilling.retryCount < 2){
				// Second try : remove prefix 
				if(SmsBilling.retryCount == 1){
					owner.smsBody = owner.smsBody.replace(IapManager.getJadValue(AndroidHelper.getString(R.string.k_glorder))+" ", "");
				}
				owner.sendSms();
				return; 
				
			}else{
				SmsBilling.retryCount = 0;
			}
			
			IapManager.setSmsPending(false);
			PrefsStore.putPref(BillingBase.keyNames[0], "0");  
			IapManager.setResult(3);
			IapManager.setResultCode(-1);
		}
		// Reached only after a handed-off send or a final failure; the -5 and retry paths return
		// before it.
		IapManager.setFlagStub(false);
	}
}
