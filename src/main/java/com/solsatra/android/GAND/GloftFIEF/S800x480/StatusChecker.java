/*
 * When WrapperState returns a non-empty state, marks DisplayBridge as having pending work and,
 * once its retry count exceeds 5, calls its retry.
 */
package com.solsatra.android.GAND.GloftFIEF.S800x480;

import com.solsatra.android.GAND.GloftFIEF.crm.DisplayBridge;
import com.solsatra.android.wrapper.WrapperState;

final class StatusChecker implements Runnable
{
    @Override
    public final void run() {
        final String readState;
        if ((readState = WrapperState.readState(false)) != null && !readState.equals("")) {
            DisplayBridge.hasPending = true;
            if (DisplayBridge.retryCount > 5) {
                DisplayBridge.retry();
            }
        }
    }
}
