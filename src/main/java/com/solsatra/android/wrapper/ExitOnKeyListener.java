/*
 * Dialog key handler where the back key exits the process and every other key is swallowed.
 */
package com.solsatra.android.wrapper;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitOnKeyListener implements DialogInterface.OnKeyListener
{
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back key exits the application
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(0);
		}
		// True for every key, so the dialog never handles any key itself.
		return true;
	}
}
