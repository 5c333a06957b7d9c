package com.solsatra.android2d.iap.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Cancels a request that runs longer than its time.
 */
public final class TimeoutTask
{
	private Timer timer;

	public final void schedule(long delay, final HttpRequestTask task)
	{
		// A daemon timer, so a pending timeout never keeps the process alive.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run()
			{
				task.cancel();
			}
		}, delay);
	}

	public final void stop()
	{
		// This stops a timeout that has not fired yet; stop before schedule does nothing.
		if (timer != null)
			timer.cancel();
	}
}
