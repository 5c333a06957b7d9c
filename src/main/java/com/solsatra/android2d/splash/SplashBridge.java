/*
 * Routes splash-screen calls to SplashScreenActivity according to a static mode. Mode 0 forwards
 * the caller's message, key and value; mode 1 calls the default variants, which ignore some
 * arguments. With any other mode the two void methods do nothing and queryValue returns -1.
 */
package com.solsatra.android2d.splash;

import com.solsatra.android.GAND.GloftFIEF.SplashScreenActivity;

public final class SplashBridge {
   /**
    * Starts at 1, so the default variants are used until setMode changes it.
    */
   private static int mode = 1;

   public static void showMessage(String message) {
      if(mode == 0) {
         SplashScreenActivity.showMessage(message);
      } else if(mode == 1) {
         SplashScreenActivity.showDefaultMessage();
      }

   }

   public static void setMode(int newMode) {
      mode = newMode;
   }

   public static void reportStatus(String message, int value) {
      if(mode == 0) {
         SplashScreenActivity.reportStatus(message, value);
      } else if(mode == 1) {
         SplashScreenActivity.reportStatusCode(value);
      }

   }

   public static int queryValue(String key, int value) {
      // For example, with mode 2 this returns -1 without calling the activity.
      return mode == 0?SplashScreenActivity.queryValue(key, value):(mode == 1?SplashScreenActivity.queryDefaultValue():-1);
   }
}
