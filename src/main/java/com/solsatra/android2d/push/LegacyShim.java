/*
 * Empty subclass of NotificationBase with no members of its own.
 */
package com.solsatra.android2d.push;

import com.solsatra.android.GAND.GloftFIEF.PushNotification.NotificationBase;

public final class LegacyShim extends NotificationBase {}
