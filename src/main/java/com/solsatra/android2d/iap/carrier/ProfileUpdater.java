/*
 * Background thread that, when a network is available, fetches profiles and content, sets the
 * profile id to the current subscriber number and saves, swallowing any exception.
 */
package com.solsatra.android2d.iap.carrier;

import com.solsatra.android2d.iap.utils.DeviceInfo;

final class ProfileUpdater extends Thread
{
	@Override
	public final void run()
	{
		try
		{
			if (DeviceInfo.isNetworkAvailable())
			{
				OfflineCheck.fetchProfiles();
				OfflineCheck.fetchContentUpdates();
				OfflineCheck.setProfileId(DeviceInfo.getSubscriberNo());
				OfflineCheck.save();
			}
		}
		catch (Exception exception)
		{
			// ignored
		}
	}
}
