package com.solsatra.android.GAND.GloftFIEF.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solsatra.android2d.iap.utils.BundleTask;

final class RegistrationTask extends BundleTask {
  /**
   * Used to hold a reference to the ScreenConfig instance so that it can be notified
   * of the registration result.
   */
  private ScreenConfig mRegistrationService;
  RegistrationTask(ScreenConfig registerService) {
    mRegistrationService = registerService;
  }
  
  /**
   * Resolves the stored user id and reports success or failure to the registration service.
   */
  @Override
  protected final Integer processBundle(Bundle theBundle) {
    // mPreviousStatus is never changed, so the returned Integer is always 0.
    int mPreviousStatus = 0;
    int mCurrentStatus = 0;
    Context mContext = ScreenConfig.contextHolder.get();
    SharedPreferences mSharedPrefs = mContext.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
    String mCachedUserId = mSharedPrefs.getString("RandomUserID", null);
    if (ScreenConfig.isBlank(mCachedUserId)) {
      mCachedUserId = ScreenConfig.generateRandomId();
    }
    // If no id is stored, a freshly generated id is used for this call; it is not written back to
    // the preferences here, but by resolveUserId when it registers it.
    String mRegisteredUserId = ScreenConfig.resolveUserId(mCachedUserId, mCachedUserId, "anonymous", 0);
    boolean idsMatch = false;
    if (!ScreenConfig.isBlank(mRegisteredUserId)) {
      int compResult;
      compResult = ScreenConfig.compareUserIds(mCachedUserId, mRegisteredUserId);
      // A compareUserIds result of 0 is what takes the success branch; any other result reports
      // failure.
      if (compResult == 0) {
        idsMatch = true;
      } else {
        idsMatch = false;
      }
    }
    if (idsMatch) {
      ScreenConfig.clearState(0, mCurrentStatus);
      ScreenConfig.onRegistrationSuccess(mRegistrationService, mCurrentStatus, 0);
    } else {
      int lastResult = ScreenConfig.lastResult(mCurrentStatus);
      // A lastResult of 2020 is reported as error -1; every other value is reported as -2.
      if (lastResult != 2020) {
        ScreenConfig.onRegistrationFailure(mRegistrationService, mCurrentStatus, -2, theBundle);
      } else {
        ScreenConfig.onRegistrationFailure(mRegistrationService, mCurrentStatus, -1, theBundle);
      }
    }
    return new Integer(mPreviousStatus);
  }
}
