/*
 * Dialog key listener that reports every key event as handled, so key presses never reach a dialog
 * it is attached to.
 */
package com.solsatra.android.GAND.GloftFIEF;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BlockKeyListener implements DialogInterface.OnKeyListener
{

    /**
     * The activity argument is neither stored nor used.
     */
    BlockKeyListener(ActivityMessage activitymessage)
    {
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        return true;
    }
}
