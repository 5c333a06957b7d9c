package platform.compat.ui;

import app.view.GameDelegate;
import app.view.GameView;
import platform.compat.app.AppSettings;

/**
 * The MIDlet's display: setCurrent shows a displayable as the activity's content.
 */
public final class Display
{
	private AppSettings midlet;

	private Display(AppSettings midlet)
	{
		this.midlet = midlet;
	}

	public static Display getDisplay(AppSettings midlet)
	{
		// This returns a new wrapper on each call; nothing is cached.
		return new Display(midlet);
	}

	public void setCurrent(GameDelegate displayable)
	{
		GameView view = displayable.createView(midlet);
		// Focus is needed: dispatchKeyEvent finds the GameView through findFocus.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		midlet.setContentView(view);
		view.requestFocus();
	}
}
