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
    // previousStatus is never changed, so the returned Integer is always 0.
    int previousStatus = 0;
    int currentStatus = 0;
    Context context = ScreenConfig.contextHolder.get();
    SharedPreferences prefs = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
    String cachedUserId = prefs.getString("RandomUserID", null);
    if (ScreenConfig.isBlank(cachedUserId)) {
      cachedUserId = ScreenConfig.generateRandomId();
    }
    // If no id is stored, a freshly generated id is used for this call; it is not written back to
    // the preferences here, but by resolveUserId when it registers it.
    String registeredUserId = ScreenConfig.resolveUserId(cachedUserId, cachedUserId, "anonymous", 0);
    boolean idsMatch = false;
    if (!ScreenConfig.isBlank(registeredUserId)) {
      int compResult = ScreenConfig.compareUserIds(cachedUserId, registeredUserId);
      // A compareUserIds result of 0 is what takes the success branch; any other result reports
      // failure.
      if (compResult == 0) {
        idsMatch = true;
      } else {
        idsMatch = false;
      }
    }
    if (idsMatch) {
      ScreenConfig.clearState(0, currentStatus);
      ScreenConfig.onRegistrationSuccess(mRegistrationService, currentStatus, 0);
    } else {
      int lastResult = ScreenConfig.lastResult(currentStatus);
      // A lastResult of 2020 is reported as error -1; every other value is reported as -2.
      if (lastResult != 2020) {
        ScreenConfig.onRegistrationFailure(mRegistrationService, currentStatus, -2, theBundle);
      } else {
        ScreenConfig.onRegistrationFailure(mRegistrationService, currentStatus, -1, theBundle);
      }
    }
    return new Integer(previousStatus);
  }
}
