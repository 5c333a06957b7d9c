/*
 * Starts the app by creating one public static DisplayBridge on the first startApp, initializing
 * it, and resuming it on each start. pauseApp forwards to that bridge, so startApp must have run
 * first.
 */
package com.solsatra.android.GAND.GloftFIEF.crm;

import platform.compat.app.AppSettings;
import platform.compat.ui.Display;

public class GloftFIEF extends AppSettings
{
	public static GloftFIEF instance = null;

	public GloftFIEF()
	{
		instance = this;
	}
	public static DisplayBridge engine = null;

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
