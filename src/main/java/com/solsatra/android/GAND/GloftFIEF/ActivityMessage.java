/*
 * Shows a single warning dialog whose text and screen orientation come from the launching intent's
 * extras. onCreate reads the extras, sets the orientation, then builds and shows the dialog.
 * onPause finishes the activity, so leaving the screen ends it, and onDestroy then dismisses the
 * dialog. The message, orientation and dialog are static, so every instance of this activity
 * shares them.
 */
package com.solsatra.android.GAND.GloftFIEF;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class ActivityMessage extends android.app.Activity {
	
	private static String warningMessage = null;
	private static AlertDialog warningDialog = null;
    private static String orientation = null;
    private Activity activity = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;      
        // The launching intent must carry extras; this runs outside the try, so a missing bundle
        // is not caught here.
        Bundle extras = this.getIntent().getExtras();        
        warningMessage = extras.getString("warning_message");
        orientation = extras.getString("orientation");
        // Only exactly "portrait" gives portrait; any other non-null value, such as "landscape",
        // gives sensor landscape, and null leaves the orientation unchanged.
        if (orientation != null) {
            if (orientation.compareTo("portrait") == 0)
                this.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                this.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            warningDialog = builder.create();
            warningDialog.setButton(
                    "OK",
                    new ExitDialogListener(this));
            warningDialog.setCancelable(false);
            warningDialog.setCanceledOnTouchOutside(false);
            warningDialog.setOnKeyListener(
                    new BlockKeyListener(this));
            
            warningDialog.setMessage(warningMessage);
            warningDialog.setCancelable(true);
            warningDialog.setCanceledOnTouchOutside(false);
            warningDialog.show();
       } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onDestroy() {
    		if (warningDialog != null) {
    			warningDialog.dismiss();
    			warningDialog = null;
    		}
    		super.onDestroy();
    }

    @Override
    public void onPause() {
    		super.onPause();    		
    		finish();
    }
    @Override
    public void onResume() {
            super.onResume();
    }
}
