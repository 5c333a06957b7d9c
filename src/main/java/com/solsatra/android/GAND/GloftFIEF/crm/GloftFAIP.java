/*
 * Starts the app by creating one static DisplayBridge on the first startApp, initializing it, and
 * resuming it on each start. pauseApp forwards to that bridge, so startApp must have run first.
 */
package com.solsatra.android.GAND.GloftFIEF.crm;

import platform.compat.app.AppSettings;
import platform.compat.ui.Display;

public class GloftFAIP extends AppSettings
{
	private static GloftFAIP instance = null;

	public GloftFAIP()
	{
		instance = this;
	}

	private static DisplayBridge engine = null;

	@Override
	public final void startApp()
	{
		if (engine == null)
		{
			engine = new DisplayBridge(instance, Display.getDisplay(instance));
			engine.initialize();
		}
		engine.resume();
	}

	@Override
	protected final void pauseApp()
	{
		engine.pause();
	}
}
