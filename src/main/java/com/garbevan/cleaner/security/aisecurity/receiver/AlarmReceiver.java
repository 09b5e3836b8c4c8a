/*
 * Posts a local notification each time its broadcast arrives, inviting the user to clean junk
 * files and opening MainActivity as the launcher entry when tapped. On API 26 and later it first
 * creates a high-importance channel; any failure while building or posting is only logged.
 */
package com.garbevan.cleaner.security.aisecurity.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.main.activity.MainActivity;

public class AlarmReceiver extends BroadcastReceiver {


    public void showNotification(Context context) {
        try {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, updating it
            // each time instead of creating a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder notificationBuilder;
            // From API 26 a notification without a channel is not shown; recreating an existing
            // channel id changes nothing, so this can run on every alarm.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        "AlarmService",
                        "CHANNEL_ALARM", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(false);
                notificationChannel.setShowBadge(false);
                // VISIBILITY_SECRET hides the notification on the secure lock screen.
                notificationChannel
                        .setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                manager.createNotificationChannel(notificationChannel);
                notificationBuilder = new Notification.Builder(context, "AlarmService");
            } else {
                notificationBuilder = new Notification.Builder(context);
            }
            // If the drawable resource is rejected, the app's launcher icon is used instead.
            try {
                notificationBuilder.setSmallIcon(R.drawable.jy_ic_statusicon);
            } catch (Exception e) {
                notificationBuilder.setSmallIcon(context.getApplicationInfo().icon);
            }
            notificationBuilder.setContentTitle("Security Antivirus");
            notificationBuilder
                    .setContentText("There are lots of junk files can be cleaned up, clean it now?");
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            notificationBuilder.setAutoCancel(true);
            Notification notification = notificationBuilder.build();
            // Fixed id 0 replaces any earlier notification from here rather than stacking them;
            // auto-cancel removes it once tapped.
            manager.notify(0, notification);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context);
    }
}
