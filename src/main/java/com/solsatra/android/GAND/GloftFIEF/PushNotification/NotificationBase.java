package com.solsatra.android.GAND.GloftFIEF.PushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives a push message (its extras "title" and "body") and shows it as a notification with the
 * push icon. Tapping it starts the app with the message's extras as "pn_data_bundle", which the
 * launcher hands to the game as START_FROM_PUSH.
 */
public class NotificationBase extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    launch.putExtra("pn_data_bundle", intent.getExtras());
    // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one PendingIntent,
    // and the latest extras replace earlier ones. FLAG_IMMUTABLE is required from Android 12.
    PendingIntent content = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= 26) {
      // Channels are required from Android 8. Creating the same channel again changes nothing.
      manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
      builder = new Notification.Builder(context, "push");
    } else {
      builder = new Notification.Builder(context);
    }
    builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(intent.getStringExtra("title"))
        .setContentText(intent.getStringExtra("body")).setContentIntent(content).setAutoCancel(true);
    // The large icon is added only when it loads.
    if (NotificationImage.loadIcon(context))
      builder.setLargeIcon(NotificationImage.getIcon());
    // The same id every time, so a new message replaces the one shown.
    manager.notify(0, builder.build());
  }
}
