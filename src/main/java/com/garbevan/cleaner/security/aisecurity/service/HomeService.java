/*
 * Frees memory on each request by running an external boost executable, then tells the user how
 * much was freed. It works out a target in megabytes from the currently available memory, runs the
 * executable named by MyApplication.sBoostExecutable with that target, and waits for it to finish.
 * It compares available memory before and after the run. Only when the figure went up does it post
 * a notification that opens BoostActivity with the formatted amount, keep it for 30 seconds, and
 * then cancel it. On API 26 and later, onCreate first puts the service in the foreground.
 */
package com.garbevan.cleaner.security.aisecurity.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.MyApplication;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;

public class HomeService extends IntentService {

    /**
     * Reassigned only after a run that raised available memory, so until the first successful
     * boost it keeps its initial "0M".
     */
    private String freedSize = "0M";

    public HomeService() {
        super("HomeService");
    }

    /**
     * Returns MemoryInfo.availMem in bytes. It is called three times per intent: once to size the
     * request, and once before and once after the executable runs.
     */
    private long getAvailMemory() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int mNotificationId = 1;

            NotificationChannel mNotificationChannel = new NotificationChannel("manager_service",
                    "ManagerService",
                    NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationChannel.enableLights(false);
            mNotificationChannel.enableVibration(false);
            mNotificationChannel.setBypassDnd(true);
            mNotificationChannel.canBypassDnd();
            mNotificationChannel.setVibrationPattern(new long[]{0});
            mNotificationChannel.setSound(null, null);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mNotificationChannel);
            // A service started through startForegroundService must call startForeground soon
            // afterwards. Doing it in onCreate covers every start. The notification has an empty
            // title and text on the low-key "manager_service" channel.
            startForeground(mNotificationId,
                    new NotificationCompat.Builder(this, "manager_service")
                            .setContentText("")
                            .setContentTitle("")
                            .build());

        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long freed = 0;

        long freedBytes = 0;

        // Target is 80% of free memory, capped at 900 MiB. For example, 2 GiB free gives about 1.6
        // GiB, which is capped to 943,718,400 bytes, so 900 MB is requested. 500 MiB free gives
        // 400 MiB, so 400 is requested.
        double proportion = getAvailMemory() * 0.8;
        long max = 900 * 1024 * 1024;
        if (proportion > max) {
            proportion = max;
        }

        // The cast applies before the division, so the byte count is truncated and then divided
        // with integer rounding down.
        long toBeFreeSize_Mb = (long) proportion / (1024 * 1024);

        long availBefore = getAvailMemory();

        try {
            // The command is the executable path, a space, and the megabyte target. waitFor blocks
            // this worker thread until the process exits. Any failure is swallowed, so the before
            // and after measurement still runs.
            Runtime.getRuntime().exec(MyApplication.sBoostExecutable + " " + toBeFreeSize_Mb).waitFor();

        } catch (Exception ex) {

        }

        long availAfter = getAvailMemory();

        // Can be negative when other processes took memory during the run. The clamp below turns
        // that into zero, and the handler then returns without a notification.
        freed = availAfter - availBefore;

        freedBytes = freed;

        if (freedBytes < 0) {
            freedBytes = 0;
        }

        if (freedBytes > 0) {

        } else {
            return;
        }

        freedSize = SizeFormatter.makeSizeToString(freedBytes);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String ticker = String.format(getResources().getString(R.string.free_up_toast_text), freedSize);

        long when = System.currentTimeMillis();

        String title = getResources().getString(R.string.notification_window_title);
        String message = String.format(getResources().getString(R.string.free_up_toast_text), freedSize);

        Intent boostIntent = new Intent(HomeService.this, BoostActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("num", freedSize);
        boostIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        boostIntent.putExtras(bundle);
        // A fresh action on each call makes the intent differ from earlier ones.
        // FLAG_UPDATE_CURRENT then yields a new PendingIntent instead of overwriting the extras of
        // an older one.
        boostIntent.setAction(String.valueOf(System.currentTimeMillis()));

        PendingIntent contentIntent = PendingIntent.getActivity(HomeService.this, 0, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String CHANNEL_ID = "HomeService";

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,"CHANNEL_HOME",
                    NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            notificationManager.createNotificationChannel(notificationChannel);

            builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(getApplicationContext());
        }

        builder.setContentText(message);
        builder.setContentTitle(title);
        builder.setSmallIcon(R.mipmap.notification_icon);
        builder.setTicker(ticker);
        builder.setAutoCancel(true);
        builder.setWhen(when);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();

        try {
            notificationManager.notify(10, notification);
            // Sleeping keeps this IntentService worker busy for 30 seconds, so queued intents
            // wait. Notification id 10 is cancelled afterwards unless the sleep is interrupted.
            Thread.sleep(30 * 1000);
            notificationManager.cancel(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

}
