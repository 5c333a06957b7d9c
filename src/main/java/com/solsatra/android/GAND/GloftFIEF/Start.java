/*
 * Start sets up the game's global configuration and then hands off to the launcher. During
 * onCreate it writes settings into static fields of GameSettings, ScreenConfig, GameScaler and
 * AppFlags, all before super.onCreate runs. Unless StartupCheck.handled returns true, it then
 * measures the screen and checks the size in both orientations, the device model and the SDK level
 * against lists, switching AppFlags.setFlags to (true, false) on any match. Finally it builds a
 * ScreenLauncher, calls launchGame and finishes itself.
 */
package com.solsatra.android.GAND.GloftFIEF;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

public class Start extends game.engine.app.Sprite {
    /**
     * Linear scan that returns true at the first entry equal to deviceModel under compareTo (exact
     * and case-sensitive) and false once the list is exhausted. For example, "GT-I9000" against
     * the model list below matches at index 5. A duplicate entry such as the repeated "MB860" only
     * means the first copy answers.
     */
    private static boolean isListed(String deviceModel, String[] list) {
        boolean found;
        String deviceString = " DEVICE MODEL: " + deviceModel;

        int i = 0;
        while (true) {
            if (i < list.length) {
                if (deviceModel.compareTo(list[i]) == 0) {
                    found = true;
                    break;
                }
                i++;
            } else {
                found = false;
                break;
            }
        }
        return found;
    }

    /**
     * Only forwards to the superclass; the value read into launched has no effect on the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean launched = game.engine.app.GameSettings.launched;
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate(Bundle savedInstanceState) {

		Toast.makeText(this, "Demo Channel YouTube", Toast.LENGTH_LONG).show();

        game.engine.app.GameSettings.launcherActivity = this;

        // Default orientation
        com.solsatra.android.wrapper.ScreenConfig.orientation = "sensorLandscape";

        String diagnosticInfo2 = "Phone Model: " + Build.MODEL;
        String diagnosticInfo3 = "Phone SDK: " + Build.VERSION.SDK_INT;
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        String diagnosticInfo4 = "Phone Width: " + displayWidth;
        String diagnosticInfo5 = "Phone Height: " + displayHeight;

        app.view.GameScaler.setScale(1.0F, 1.0F);

        // Comparing two fixed strings settles both flags: "Multiple_axis_auto_align" differs from
        // "Single_axis_auto_align", so singleAxisAutoAlign becomes false, and it equals itself, so
        // autoAlign becomes true.
        com.solsatra.android.wrapper.ScreenConfig.singleAxisAutoAlign = "Multiple_axis_auto_align".compareTo("Single_axis_auto_align") == 0;
        com.solsatra.android.wrapper.ScreenConfig.autoAlign = "Multiple_axis_auto_align".compareTo("Multiple_axis_auto_align") == 0;

        app.view.GameScaler.setSmoothScaling(false);
        app.view.GameScaler.setKeepAspectRatio(false);
        app.view.GameScaler.setSoftKeyLeft(-7);
        app.view.GameScaler.setSoftKeyRight(-8);

        // (false, false) is the default; each device match further down overwrites it with (true,
        // false).
        game.engine.display.AppFlags.setFlags(false, false);

        game.engine.app.GameSettings.useAccelerometer = false;
        game.engine.app.GameSettings.useVibration = false;
        game.engine.app.GameSettings.useKeyboard = false;
        game.engine.app.GameSettings.useTrackball = false;
        game.engine.app.GameSettings.useCamera = false;
        game.engine.app.GameSettings.useSound = true;
        game.engine.app.GameSettings.useMusic = true;
        game.engine.app.GameSettings.useOnlineScores = false;
        game.engine.app.GameSettings.useOnlineService = false;
        game.engine.app.GameSettings.qualityLevel = 5;

        com.solsatra.android.wrapper.ScreenConfig.extraArgs = "";
        com.solsatra.android.wrapper.ScreenConfig.useSplash = false;
        com.solsatra.android.wrapper.ScreenConfig.debugLog = false;
        com.solsatra.android.wrapper.ScreenConfig.useTracking = false;
        com.solsatra.android.wrapper.ScreenConfig.useAds = false;
        com.solsatra.android.wrapper.ScreenConfig.useCloudSave = false;
        com.solsatra.android.wrapper.ScreenConfig.useSocial = false;

        game.engine.app.GameSettings.iapEnabled = true;
        game.engine.app.GameSettings.iapShopEnabled = true;
        game.engine.app.GameSettings.iapMode = "USE_IAP_GL_SHOP";
        game.engine.app.GameSettings.iapSmsEnabled = false;
        game.engine.app.GameSettings.iapCarrierEnabled = false;
        game.engine.app.GameSettings.iapWapEnabled = false;
        game.engine.app.GameSettings.iapServer = "";
        game.engine.app.GameSettings.iapTestMode = false;
        game.engine.app.GameSettings.iapDebug = false;
        game.engine.app.GameSettings.iapRestore = true;
        game.engine.app.GameSettings.iapValidate = true;
        game.engine.app.GameSettings.iapCache = true;
        game.engine.app.GameSettings.iapSandbox = false;
        com.solsatra.android.wrapper.ScreenConfig.showLoading = true;
        com.solsatra.android.wrapper.ScreenConfig.checkStorage = true;
        game.engine.app.GameSettings.iapPromo = false;

        game.engine.app.GameSettings.useXplayer = false;
        game.engine.app.GameSettings.useNews = true;

        com.solsatra.android.wrapper.ScreenConfig.platformCode = "GAND";
        com.solsatra.android.wrapper.ScreenConfig.useBeta = false;
        com.solsatra.android.wrapper.ScreenConfig.useDemo = false;
        com.solsatra.android.wrapper.ScreenConfig.gameCode = "FIEF";
        com.solsatra.android.wrapper.ScreenConfig.productCode = "BFLL";
        com.solsatra.android.wrapper.ScreenConfig.productVariantCode = "BFL4";
        com.solsatra.android.wrapper.ScreenConfig.useDefaults = true;
        com.solsatra.android.wrapper.ScreenConfig.useOverlay = false;
        com.solsatra.android.wrapper.ScreenConfig.buildTag = "14.0";
        com.solsatra.android.wrapper.ScreenConfig.useVersionCheck = true;
        game.engine.app.GameSettings.useSocialLogin = false;
        game.engine.app.GameSettings.useSharing = false;
        game.engine.app.GameSettings.igpEnabled = true;

        // Assigning the field to itself leaves platformCode at "GAND", as set above.
        com.solsatra.android.wrapper.ScreenConfig.platformCode = com.solsatra.android.wrapper.ScreenConfig.platformCode;
        // igpCode is looked up by key through getSetting with this activity as context, so it
        // depends on what that lookup returns at startup.
        game.engine.app.GameSettings.igpCode = game.engine.app.GameSettings.getSetting(this, "GAME-IGP-CODE");
        game.engine.app.GameSettings.VERSION = "31000";
        game.engine.app.GameSettings.versionName = "3.1.0";
        com.solsatra.android.wrapper.ScreenConfig.launchMode = 1;
        com.solsatra.android.wrapper.ScreenConfig.useGameCenter = false;
        com.solsatra.android.wrapper.ScreenConfig.usePush = false;
        com.solsatra.android.wrapper.ScreenConfig.useVideo = false;
        com.solsatra.android.wrapper.ScreenConfig.useRating = false;
        com.solsatra.android.wrapper.ScreenConfig.enableLaunch = true;
        com.solsatra.android.wrapper.ScreenConfig.defaultIndex = 0;

        game.engine.app.GameSettings.useWelcomeScreen = false;

        // Both branches call super.onCreate exactly once. When handled returns true, the method
        // returns early, so no screen check runs, launched is not set and no launcher starts.
        if (com.solsatra.android.wrapper.StartupCheck.handled(this, "")) {
            super.onCreate(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        String diagnosticInfo10 = " Phone model " + Build.MODEL;
        String diagnosticInfo11 = " Phone sdk " + Build.VERSION.SDK_INT;
        Display currentDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int currentWidth = currentDisplay.getWidth();
        int currentHeight = currentDisplay.getHeight();

        int realHeight;
        int realWidth;
        // From SDK 19 the full screen size including navigation areas is read reflectively; if the
        // call fails, realSize keeps the display's size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // useRealScreenSize is set only on this path; on older SDKs it keeps whatever value it
            // already had.
            com.solsatra.android.wrapper.ScreenConfig.useRealScreenSize = true;
            Point realSize = new Point(currentWidth, currentHeight);
            try {
                Display.class.getDeclaredMethod("getRealSize", Point.class).invoke(currentDisplay, realSize);
            } catch (Exception ex) {
            }
            realWidth = realSize.x;
            realHeight = realSize.y;
        } else {
            realHeight = currentHeight;
            realWidth = currentWidth;
        }
        // The navigation bar is hidden only after the size has been read, so realWidth and
        // realHeight describe the screen as measured before hiding.
        com.solsatra.android.wrapper.SystemUiHelper.hideNavigationBar(this);
        String sizeInfo = " Width = " + realWidth + " Height = " + realHeight;
        String screenSize = realWidth + "x" + realHeight;
        if (isListed(screenSize, "".split(","))) {
            game.engine.display.AppFlags.setFlags(true, false);
        }
        // The same size is also checked with the sides swapped, so a listed "480x800" matches a
        // display reported as 800 wide and 480 high, whichever way the device is turned.
        String rotatedSize = realHeight + "x" + realWidth;
        if (isListed(rotatedSize, "".split(","))) {
            game.engine.display.AppFlags.setFlags(true, false);
        }
        // Build.MODEL must equal a list entry exactly: "HTC Desire" matches, but "HTC Desire S"
        // does not. The trailing comma adds no empty entry, because String.split drops trailing
        // empty strings.
        if (isListed(Build.MODEL, "DROIDX,R800i,HTC Sensation 4G,MB860,X10i,GT-I9000,E16a,HTC Desire,HTC Desire HD,PC36100,XT300,HTC One X,Vodafone 858,GT-I5800,GT-I5510,D930,GT-I5700,HTC Desire HD A9191,U8815,LT22i,MB860,HUAWEI Y330-U01,GT-B5330,LG-P930,Galaxy Nexus,".split(","))) {
            game.engine.display.AppFlags.setFlags(true, false);
        }
        // The SDK level is turned into a string, for example "19", so it can be compared with the
        // same string-list check.
        if (isListed("" + Build.VERSION.SDK_INT, "".split(","))) {
            game.engine.display.AppFlags.setFlags(true, false);
        }

        // launched becomes true only on the path that goes on to start the launcher.
        game.engine.app.GameSettings.launched = true;

		// These static defaults are assigned before the ScreenLauncher is built and launchGame is
		// called, which follow straight after.
		com.solsatra.android.wrapper.ScreenLauncher.defaultWidth = 800;
		com.solsatra.android.wrapper.ScreenLauncher.defaultHeight = 480;
		com.solsatra.android.wrapper.ScreenLauncher.defaultActivitySuffix = "GloftFIEF";
		com.solsatra.android.wrapper.ScreenLauncher.useScale = true;

		// The launcher receives the same model list as the check above, plus the package name used
		// for this activity.
		new com.solsatra.android.wrapper.ScreenLauncher(this, 0.01f,
				"DROIDX,R800i,HTC Sensation 4G,MB860,X10i,GT-I9000,E16a,HTC Desire,HTC Desire HD,PC36100,XT300,HTC One X,Vodafone 858,GT-I5800,GT-I5510,D930,GT-I5700,HTC Desire HD A9191,U8815,LT22i,MB860,HUAWEI Y330-U01,GT-B5330,LG-P930,Galaxy Nexus,".split(","),
				"".split(","), "com.solsatra.android.GAND.GloftFIEF");
		// launchGame is static but runs after the constructor, so it sees whatever state the new
		// ScreenLauncher has set up, together with the current default display.
		com.solsatra.android.wrapper.ScreenLauncher.launchGame(getPackageManager(), ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay());
		// finish() does not end this method, so the ScreenConfig resets below still run in this
		// same call.
		finish();

        // These four resets leave no pending restart, action, data or relaunch request behind once
        // onCreate completes.
        com.solsatra.android.wrapper.ScreenConfig.restartPending = false;
        com.solsatra.android.wrapper.ScreenConfig.pendingAction = "";
        com.solsatra.android.wrapper.ScreenConfig.pendingData = "";
        com.solsatra.android.wrapper.ScreenConfig.relaunch = false;
    }

    /**
     * Only forwards to the superclass; reading launched changes nothing.
     */
    protected void onDestroy() {
        boolean launched = game.engine.app.GameSettings.launched;
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * After super.onResume the calling thread is blocked for 1000 ms. An interruption of the sleep
     * is caught and ignored, so onResume still returns normally.
     */
    protected void onResume() {
        super.onResume();
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        boolean launched = game.engine.app.GameSettings.launched;
    }
}
