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

	/**
	 * The key held down as the canvas got it: -7 and -8 for the soft keys, the Android key code for
	 * others; 0 when none is.
	 */
	int keyCode = 0;

	/**
	 * The last touch in canvas pixels. A tap sets tapped, and the loop takes it.
	 */
	int touchX = -1, touchY = -1;
	boolean tapped = false;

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
	 * Called once by the GloftFIEP edition after its first initialize. The tree holds no setting
	 * in which that edition differs, so it changes nothing.
	 */
	public static void applyEditionSettings()
	{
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

	@Override
	protected void onKeyDown(int kc)
	{
		keyCode = kc;
	}

	@Override
	protected void onKeyUp(int kc)
	{
		if (keyCode == kc)
			keyCode = 0;
	}

	@Override
	protected void onTouchDown(int x, int y)
	{
		touchX = x;
		touchY = y;
	}

	@Override
	protected void onTouchMove(int x, int y)
	{
		touchX = x;
		touchY = y;
	}

	/**
	 * Without window focus the canvas gets -1, -1: that is no tap.
	 */
	@Override
	protected void onTouchUp(int x, int y)
	{
		touchX = x;
		touchY = y;
		tapped = x != -1;
	}
}
