package com.solsatra.android.GAND.GloftFIEF;

import android.view.View;

// Consumes every long click so that it has no effect.
final class LongClickBlocker implements View.OnLongClickListener
{
	/**
	 * The owner is not kept.
	 */
	LongClickBlocker( SplashScreenActivity _owner )
	{
	}
	
	@Override
	public final boolean onLongClick( View theView )
	{
		// Returning true marks the long click as handled.
		return true;
	}
}
