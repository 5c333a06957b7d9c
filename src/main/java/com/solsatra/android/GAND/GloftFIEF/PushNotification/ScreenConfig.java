package com.solsatra.android.GAND.GloftFIEF.PushNotification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * The push registration service. Started, it runs a RegistrationTask off the UI thread, which
 * registers the player's id (preferences GLPN) for this device's push messages; the task reports
 * the result back here, and the service stops.
 */
public class ScreenConfig extends Service {
  static WeakReference<Context> contextHolder;
  /** The raw resource of the notifications' icon. */
  public static String iconResourceName = "pn_icon";
  /** 1 while a registration runs, 0 once one succeeded, else its failure's code. */
  private static int result;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Weak, so the static field does not keep the service alive. resolveUserId needs this set
    // first.
    contextHolder = new WeakReference<Context>(this);
    // Marks a registration as running until the task reports back.
    result = 1;
    new RegistrationTask(this).execute(intent != null ? intent.getExtras() : null);
    // Not restarted after the process is killed. A new start is needed.
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  static boolean isBlank(String text) {
    return text == null || text.trim().length() == 0;
  }

  static String generateRandomId() {
    return UUID.randomUUID().toString();
  }

  /**
   * Registers userId (else fallbackId) as the device's push user, unless the device is already
   * registered, and returns the id that it is registered under.
   */
  static String resolveUserId(String userId, String fallbackId, String userType, int flags) {
    // Throws unless onStartCommand has run, or if the service has since been collected.
    SharedPreferences prefs = contextHolder.get().getSharedPreferences("GLPN", Context.MODE_PRIVATE);
    String registered = prefs.getString("RegisteredUserID", null);
    // Once an id is stored it wins, and a new userId is ignored.
    if (isBlank(registered)) {
      registered = isBlank(userId) ? fallbackId : userId;
      // commit writes before returning. Both keys get the same id.
      prefs.edit().putString("RandomUserID", registered).putString("RegisteredUserID", registered).commit();
    }
    return registered;
  }

  static int compareUserIds(String userId, String registeredId) {
    // Lexical order, 0 when equal. Throws on a null userId.
    return userId.compareTo(registeredId);
  }

  static void clearState(int value, int status) {
    result = value;
  }

  public static int lastResult(int status) {
    return result;
  }

  /**
   * Either outcome stops the service. The stored code is what lastResult returns.
   */
  static void onRegistrationSuccess(ScreenConfig service, int status, int code) {
    result = code;
    service.stopSelf();
  }

  static void onRegistrationFailure(ScreenConfig service, int status, int error, Bundle extras) {
    result = error;
    service.stopSelf();
  }
}
