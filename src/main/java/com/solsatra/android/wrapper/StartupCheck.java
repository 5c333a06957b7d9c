package com.solsatra.android.wrapper;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The gate before the launch: a message stops it with a dialog that ends the process.
 */
public final class StartupCheck
{
	/**
	 * An empty message lets the launch go on and returns false. Otherwise the message is shown,
	 * any button or Back exits, and true is returned.
	 */
	public static boolean handled(Activity activity, String message)
	{
		// A null message throws NullPointerException; pass "" to let the launch go on.
		if (message.length() == 0) {
			return false;
		}
		// setCancelable(false) keeps outside taps from closing the dialog, and the key listener
		// handles Back.
		new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new ExitOnClickListener())
				.setOnKeyListener(new ExitOnKeyListener()).show();
		return true;
	}
}
