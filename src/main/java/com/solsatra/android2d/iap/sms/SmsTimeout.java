package com.solsatra.android2d.iap.sms;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import engine.core.settings.AppSettings;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot task that ends the wait for the reply SMS.
 */
final class SmsTimeout extends TimerTask
{
	private static Timer timer;
	
	/** Starts the sms timeout thread handler. */
	public static void startTimeout(long delay)
	{
		// Every start makes a new Timer, and stop cancels only the most recent one.
		timer = new Timer();
		timer.schedule(new SmsTimeout(), delay);
	}
	
	/** Stops the timeout and cancels the task handler. */
	public static void stop()
	{
		timer.cancel();
		AppSettings.smsSendState = 2;
	}

	/** Executes the timeout task. */
	@Override
	public final void run()
	{		
		try
		{
			// A reply may already have unregistered the receiver, so the exception is ignored.
			AndroidHelper.getContext().unregisterReceiver(SmsBilling.smsReceiver);
		}
		catch (Exception e) { }
		
		// Result 2 is set unless the receiver was marked unregistered while the app is active.
		if(!IapManager.receiverUnregistered || !AndroidHelper.isActive())
			IapManager.setResult(2);
		
		IapManager.getState();
	}
}
