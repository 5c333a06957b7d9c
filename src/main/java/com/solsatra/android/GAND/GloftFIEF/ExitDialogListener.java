package com.solsatra.android.GAND.GloftFIEF;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    private ActivityMessage activity;
    
    ExitDialogListener(ActivityMessage activityMessage) {
        this.activity = activityMessage;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        // The activity is finished (the framework then destroys it) before the game instance is
        // released.
        this.activity.finish();
        try {
            // Short pause before release; interruption is ignored and release proceeds.
            Thread.sleep(500);
        } catch (Exception e) {
        }
        game.engine.app.GameSettings.gameInstance.release();
        // Errors from quit are swallowed, but an error from release above would propagate.
        try {
            game.engine.app.GameSettings.gameInstance.quit();
        } catch (Exception e2) {
        }
    }
}
