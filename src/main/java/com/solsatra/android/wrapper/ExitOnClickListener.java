/*
 * Dialog click handler that ends the whole process with exit status 0, whichever button was
 * pressed.
 */
package com.solsatra.android.wrapper;

import android.content.DialogInterface;

final class ExitOnClickListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		System.exit(0);
	}
}
