package game.core.dialog;

import android.app.Activity;

import engine.core.ui.LoadingDialog;

/**
 * A LoadingDialog over the game's activity.
 */
public final class GameDialog extends LoadingDialog
{
	/**
	 * A dialog window needs an activity context to show.
	 */
	public GameDialog(Activity activity)
	{
		super(activity);
	}
}
