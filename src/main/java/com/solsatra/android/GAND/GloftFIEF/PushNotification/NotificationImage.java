/*
 * Decodes the raw resource named by ScreenConfig.iconResourceName into a Bitmap kept in a static
 * field that getIcon returns. loadIcon clears that field first, so a failed load leaves null. It
 * returns true only when a resource id above zero was found and decoded.
 */
package com.solsatra.android.GAND.GloftFIEF.PushNotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads an image from the raw resources and decodes it into a Bitmap.
 */
public final class NotificationImage {
  private static Bitmap icon = null;

  public static Bitmap getIcon() {
    return icon;
  }

  public static boolean loadIcon(Context context) {
    int resourceId = 0;
    icon = null;
    try {
      resourceId = context.getResources().getIdentifier(ScreenConfig.iconResourceName, "raw", context.getPackageName());
      icon = BitmapFactory.decodeResource(context.getResources(), resourceId);
    } catch (Exception e) {
      icon = null;
    }
    return (icon != null && resourceId > 0);
  }
}
