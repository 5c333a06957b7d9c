package com.solsatra.android.GAND.GloftFIEF.crm;

/**
 * The codes of the config requests, which ScreenInfo hands back with their answers.
 */
public final class HestiaRequest
{
  /**
   * The codes must stay distinct, because answers are matched to requests by code.
   */
  public static final int REFRESH_CONFIG = 11;
  public static final int GET_ASSET_URL = 12;
  public static final int SET_DEVICE_INFO = 13;
}
