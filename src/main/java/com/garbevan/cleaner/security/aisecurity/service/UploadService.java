/*
 * Keeps a process-wide queue of scan results, which ScanService fills with unknown-risk results
 * and then starts this service. On API 26 and later, onCreate puts the service in the foreground
 * with a blank notification. onHandleIntent fetches the PackageManager inside a try block and
 * returns.
 */
package com.garbevan.cleaner.security.aisecurity.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadService extends IntentService {

    public UploadService() {
        super("UploadService");
    }

    /**
     * Static, so items added by ScanService before this service starts are still there when it
     * runs. synchronizedList makes single calls such as add atomic across threads. Iterating it
     * still requires synchronizing on the list.
     */
    public static List<VirusScanResult> uploadList = Collections.synchronizedList(new ArrayList<VirusScanResult>());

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
            // Needed because ScanService starts this service with startForegroundService on API 26
            // and later.
            startForeground(mNotificationId,
                    new NotificationCompat.Builder(this, "manager_service")
                            .setContentText("")
                            .setContentTitle("")
                            .build());

        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            PackageManager pm = getPackageManager();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
