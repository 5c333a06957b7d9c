package platform.compat.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solsatra.android.wrapper.WrapperState;
import com.solsatra.android2d.iap.IapManager;

import app.view.GameView;
import game.engine.app.GameSettings;

/**
 * The MIDlet: an activity that hosts the game. Resuming starts the app and pausing pauses it (and
 * the billing's watch for a reply SMS); key events go to the game's view.
 */
public abstract class AppSettings extends Activity
{
	public abstract void startApp();

	protected abstract void pauseApp();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before startApp or any lifecycle step can reach the wrapper.
		WrapperState.setActivity(this);
		GameSettings.gameInstance = this;
		// The launcher sends the orientation of the viewport it chose.
		int orientation = getIntent().getIntExtra("SCREEN_ORIENTATION", -1);
		// -1 means the launcher sent no orientation, so the manifest's own orientation stays.
		if (orientation != -1) {
			setRequestedOrientation(orientation);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		app.core.AppSettings.paused = false;
		// The receiver is registered before startApp so a purchase reply is caught once the game
		// runs.
		IapManager.registerSmsReceiver();
		startApp();
	}

	@Override
	protected void onPause()
	{
		app.core.AppSettings.paused = true;
		IapManager.unregisterSmsReceiver();
		pauseApp();
		// The game pauses before the activity does.
		super.onPause();
	}

	/**
	 * Frees what the game holds while it runs: it is paused, its sounds stopped.
	 */
	public void release()
	{
		// This only pauses the game; the activity keeps running until quit.
		pauseApp();
	}

	/**
	 * Ends the game (the MIDlet's notifyDestroyed).
	 */
	public void quit()
	{
		// This finishes the activity, as notifyDestroyed ended a MIDlet.
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		View focused = getWindow().getDecorView().findFocus();
		// Only a focused GameView gets keys; unhandled ones take the activity's default path.
		if (focused instanceof GameView && ((GameView) focused).onKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
