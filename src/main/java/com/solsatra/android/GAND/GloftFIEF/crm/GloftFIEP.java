/*
 * Starts the app by creating one static DisplayBridge on the first startApp, initializing it and
 * applying DisplayBridge.applyEditionSettings once. The bridge is resumed on each start, and
 * pauseApp forwards to it.
 */
package com.solsatra.android.GAND.GloftFIEF.crm;

import platform.compat.app.AppSettings;
import platform.compat.ui.Display;

public class GloftFIEP extends AppSettings
{
	private static GloftFIEP instance = null;

	public GloftFIEP()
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
			DisplayBridge.applyEditionSettings();
		}
		engine.resume();
	}
	
	@Override
	protected final void pauseApp()
	{
		engine.pause();
	}

}
