/*
 * Singleton holding the "iap" part of a config and a state number that ConfigManager sets to 1
 * when a refresh starts and to 2 when config handling is done.
 */
package com.solsatra.android.GAND.GloftFIEF.crm;

import com.solsatra.android.GAND.GloftFIEF.S800x480.ProductInfo;

public final class IapManager
{

  private static IapManager instance = null;

  private ProductInfo iapData = null;

  private boolean initialized = false;

  private int state = 0;

  public static IapManager getInstance()
  {

    if (instance == null) {
      instance = new IapManager();
    }
    return instance;
  }

  /**
   * Marks the manager initialised even when the config has no "iap" entry; that case returns the
   * fixed error code and leaves getIapJson returning null.
   */
  public final int initIap(String paramString)
  {
    initialized = true;

    ProductInfo localProductInfo = new ProductInfo(paramString);
    iapData = ((ProductInfo)localProductInfo.get("iap"));
    if (iapData == null) {
      return -2147483622;
    }

    return 0;
  }

  public final void setState(int paramInt)
  {
    state = paramInt;
  }

  public final int getState()
  {
    return state;
  }

  public final String getIapJson()
  {
    String str = null;
    if (iapData != null) {
      str = iapData.toString();
    }
    return str;
  }
}
