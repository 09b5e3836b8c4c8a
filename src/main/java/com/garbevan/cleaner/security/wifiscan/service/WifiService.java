/*
 * Runs a one-shot Wi-Fi speed check and reports the result as a notification. onCreate reads the
 * current network name and skips the run if the same named network was tested within the last
 * three hours. Otherwise it saves the name and time in preferences and starts SpeedTestTask. The
 * task samples bandwidth while downloading each test URL, then formats the download rate and posts
 * a notification that opens WifiShowActivity with the name and speed. The service stops itself
 * both when it skips the run and after posting.
 */
package com.garbevan.cleaner.security.wifiscan.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.AppConstants;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.NetworkUtils;
import com.garbevan.cleaner.security.speedtest.util.NetworkSpeedUtil;
import com.garbevan.cleaner.security.wifiscan.activity.WifiShowActivity;
import com.garbevan.cleaner.security.wifiscan.lib.facebook.network.connectionclass.ConnectionClassManager;
import com.garbevan.cleaner.security.wifiscan.lib.facebook.network.connectionclass.DeviceBandwidthSampler;

public class WifiService extends Service {
    private ConnectionClassManager connectionManager;
    private DeviceBandwidthSampler sampler;
    /**
     * Falls back to "Unknown" when no network name can be read; the notification text and the skip
     * check both use this value.
     */
    private String wifiName;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service works only when started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // Notification channels exist only from API 26, so older devices skip the channel and the
        // foreground call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("manager_service", "ManagerService", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setBypassDnd(true);
            channel.canBypassDnd();
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            // Promotes the service to the foreground with an empty placeholder notification, id 1,
            // on the manager_service channel.
            startForeground(1, new NotificationCompat.Builder(this, "manager_service").setContentText("").setContentTitle("").build());
        }
        WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo();
        wifiName = "Unknown";
        if (wifiInfo != null) {
            try {
                // The SSID is read only when a BSSID is reported; otherwise the name stays
                // "Unknown".
                if (wifiInfo.getBSSID() != null) {
                    String ssid = wifiInfo.getSSID();
                    // Strips the surrounding quotes, so "\"Home\"" becomes "Home". The length
                    // check leaves a bare pair of quotes as it is.
                    if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 2) {
                        wifiName = ssid.substring(1, ssid.length() - 1);
                    } else {
                        wifiName = ssid;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String lastName = AppHelper.getPreferences(this, "WIFI_LAST_NAME", null);
        long lastTime = AppHelper.getPreferences(this, "WIFI_LAST_TIME", 0L);
        long nowTime = System.currentTimeMillis();
        // 10800000 ms is three hours. For example, the same network last tested 2 hours ago stops
        // the service, while one tested 4 hours ago is tested again. An "Unknown" name never skips
        // the run.
        if (lastName != null && lastName.equals(wifiName) && !wifiName.equals("Unknown") && nowTime - lastTime < 10800000) {
            // Returns before the sampler and manager are assigned; no task is started, so they
            // stay unused.
            stopSelf();
            return;
        }
        // The name and time are stored before the test runs, so the skip check applies even if the
        // test later fails.
        AppHelper.setPreferences(this, "WIFI_LAST_NAME", wifiName);
        AppHelper.setPreferences(this, "WIFI_LAST_TIME", System.currentTimeMillis());
        this.sampler = DeviceBandwidthSampler.getInstance();
        this.connectionManager = ConnectionClassManager.getInstance();
        new SpeedTestTask().execute(AppConstants.URL_TEST);
    }

    private class SpeedTestTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Sampling starts only when a network is connected. onPostExecute still calls
            // stopSampling either way.
            if (NetworkUtils.isNetworkConnected(WifiService.this)) {
                sampler.startSampling();
            }
        }

        @Override
        protected Void doInBackground(String... urls) {
            // urls is the AppConstants.URL_TEST array passed to execute, so this bound matches its
            // length.
            for (int i = 0; i < AppConstants.URL_TEST.length; i++) {
                NetworkSpeedUtil.download(urls[i]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            sampler.stopSampling();
            // Reads the download rate collected during sampling and formats it for display.
            String speed = NetworkSpeedUtil.makeSpeed(connectionManager.getDownloadKBitsPerSecond());
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "WifiService";
                String CHANNEL_NAME = "CHANNEL_WIFI";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(false);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                notificationManager.createNotificationChannel(channel);
                builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
            } else {
                builder = new Notification.Builder(getApplicationContext());
            }
            // If setting the drawable throws, the app's own icon is used instead.
            try {
                builder.setSmallIcon(R.drawable.ic_notification);
            } catch (Exception e) {
                builder.setSmallIcon(getApplicationInfo().icon);
            }
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.wifiinspect_notification_quality);
            contentView.setTextViewText(R.id.wifi_name, "Wi-Fi:" + wifiName);
            contentView.setTextViewText(R.id.wifi_speed, getResources().getString(R.string.clean_files_details_connection_speed) + ":" + speed);
            builder.setContent(contentView);
            Intent notifyIntent = new Intent(WifiService.this, WifiShowActivity.class);
            // Reuses a WifiShowActivity already on top of the task instead of stacking a new one.
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle extras = new Bundle();
            extras.putString("wifiSpeed", speed);
            extras.putString("wifiName", wifiName);
            notifyIntent.putExtras(extras);
            // Uses request code 0 with FLAG_UPDATE_CURRENT, so a repeated notification replaces
            // the extras and the activity gets the latest name and speed.
            builder.setContentIntent(PendingIntent.getActivity(WifiService.this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setAutoCancel(true);
            builder.setTicker(wifiName + ":" + speed);
            // The fixed id 21 means each new result replaces the previous notification.
            notificationManager.notify(21, builder.build());
            stopSelf();
        }
    }
}
