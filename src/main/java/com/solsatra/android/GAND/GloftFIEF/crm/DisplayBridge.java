package com.solsatra.android.GAND.GloftFIEF.crm;

import app.view.DrawTarget;
import app.view.GameScaler;
import platform.compat.app.AppSettings;
import platform.compat.ui.Display;

/**
 * The game's canvas, and the loop that runs the game and repaints it.
 */
public class DisplayBridge extends GameScaler implements Runnable
{
	/**
	 * Milliseconds per frame.
	 */
	static final int FRAME_TIME = 50;

	private Display display;
	private volatile Thread loop = null;

	public DisplayBridge(AppSettings midlet, Display display)
	{
		this.display = display;
		app.core.AppSettings.engine = this;
	}

	public void initialize()
	{
		display.setCurrent(this);
	}

	/**
	 * Starts the loop unless it runs already.
	 */
	public synchronized void resume()
	{
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	public synchronized void pause()
	{
		loop = null;
	}

	@Override
	public void run()
	{
		// A loop thread ends once pause or a later resume has replaced it.
		while (loop == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			requestRedraw();
			long wait = FRAME_TIME - (System.currentTimeMillis() - start);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	@Override
	protected void onRender(DrawTarget g)
	{
	}
}
