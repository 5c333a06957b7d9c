/*
 * Holds mutable static defaults: an 800 by 480 screen and an enabled flag.
 */
package com.solsatra.android.GAND.GloftFIEF.crm;

final class ScreenConfig
{
  public static int screenWidth = 800;
  public static int screenHeight = 480;
  public static boolean enabled = true;
}
