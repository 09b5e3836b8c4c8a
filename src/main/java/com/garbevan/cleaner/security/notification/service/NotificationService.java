/*
 * Runs as a foreground service that keeps an ongoing custom notification, id 20, with buttons for
 * virus scan, boost, wifi and flashlight. onCreate registers a NotificationReceiver for the five
 * action strings, builds the notification in setupNotification and promotes the service with
 * startForeground. Button taps send broadcasts that the receiver routes back into this service's
 * NotificationProxy methods. Three of them open an activity and collapse the status bar, the light
 * action toggles the flashlight, and the style action rebuilds the views from the saved style.
 * Every repost uses id 20, so it replaces the foreground notification instead of adding another.
 */
package com.garbevan.cleaner.security.notification.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;
import com.garbevan.cleaner.security.main.activity.MainActivity;
import com.garbevan.cleaner.security.notification.receiver.NotificationReceiver;
import com.garbevan.cleaner.security.notification.util.FlashLightManager;
import com.garbevan.cleaner.security.notification.util.StatusBarUtils;
import com.garbevan.cleaner.security.scan.activity.ScanVirusActivity;
import com.garbevan.cleaner.security.wifiscan.activity.WifiActivity;

public class NotificationService extends Service implements NotificationProxy {
    /**
     * These action strings are shared by the PendingIntents and the IntentFilter; a button reaches
     * its callback only if both use the same string.
     */
    public static final String NOTIFICATION_LIGHT = "NOTIFICATION_LIGHT";
    public static final String NOTIFICATION_WIFI = "NOTIFICATION_WIFI";
    public static final String NOTIFICATION_VIRUS = "NOTIFICATION_VIRUS";
    public static final String NOTIFICATION_BOOST = "NOTIFICATION_BOOST";
    public static final String NOTIFICATION_STYLE_CHANGE = "NOTIFICATION_STYLE_CHANGE";
    /**
     * remoteViews and builder are created in setupNotification and then changed and rebuilt by
     * NotificationLight and NotificationStyle.
     */
    private RemoteViews remoteViews;
    private Notification.Builder builder;
    private Notification notification;
    private NotificationManager notificationManager;
    private NotificationReceiver receiver;
    private FlashLightManager flashLightManager;

    private void setupNotification() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8.0 and later a notification must belong to a channel, so the builder
                // is bound to the channel id created here.
                NotificationChannel channel = new NotificationChannel("NotificationService", "CHANNEL_NOTIFICATION", NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(false);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                notificationManager.createNotificationChannel(channel);
                builder = new Notification.Builder(getApplicationContext(), "NotificationService");
            } else {
                builder = new Notification.Builder(getApplicationContext());
            }
            try {
                // If the notification icon cannot be set, the app icon from ApplicationInfo is
                // used instead.
                builder.setSmallIcon(R.drawable.ico_app_notification);
            } catch (Exception e) {
                builder.setSmallIcon(getApplicationInfo().icon);
            }
            // Only the exact stored value NOTIFICATION_STYLE_DARK selects the dark layout; a
            // missing preference defaults to light.
            String style = AppHelper.getPreferences(NotificationService.this, "NOTIFICATION_STYLE", "NOTIFICATION_STYLE_LIGHT");
            if (style.equals("NOTIFICATION_STYLE_DARK")) {
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_dark);
            } else {
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
            }
            remoteViews.setOnClickPendingIntent(R.id.notification_icon, PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0));
            // All four buttons share request code 11, but PendingIntent matching also compares the
            // Intent action, so each button keeps its own broadcast. FLAG_UPDATE_CURRENT updates
            // an existing match instead of creating another.
            remoteViews.setOnClickPendingIntent(R.id.btn_notification_virus, PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_VIRUS), PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.btn_notification_boost, PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_BOOST), PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.btn_notification_wifi, PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_WIFI), PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.btn_notification_light, PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_LIGHT), PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setTextViewText(R.id.notification_title, getResources().getString(R.string.more_boost));
            remoteViews.setTextViewText(R.id.notification_app_name, getResources().getString(R.string.app_security_title));
            remoteViews.setTextViewText(R.id.notification_text2, getResources().getString(R.string.notification_style));
            builder.setContent(remoteViews);
            // Being ongoing and not auto-cancelled keeps the notification in the shade after a
            // tap.
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setTicker(getResources().getString(R.string.notification_ticker));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void NotificationBoost() {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context. The
        // status bar is then collapsed so the opened screen is visible.
        Intent notificationIntent = new Intent(NotificationService.this, BoostActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(notificationIntent);
        StatusBarUtils.closeStatusBar(NotificationService.this);
    }

    @Override
    public void NotificationLight() {

        try {
            // Off turns the light off and then releases it. On prepares it before turnOn. The icon
            // shows ico_fl_2 while lit and ico_fl_1 otherwise.
            if (flashLightManager.isLightOn()) {
                remoteViews.setImageViewResource(R.id.btn_notification_light_icon, R.drawable.ico_fl_1);
                flashLightManager.turnOff();
                flashLightManager.release();
            } else {
                flashLightManager.prepare();
                remoteViews.setImageViewResource(R.id.btn_notification_light_icon, R.drawable.ico_fl_2);
                flashLightManager.turnOn();
            }
            builder.setContent(remoteViews);
            notification = builder.build();
            notificationManager.notify(20, notification);
        } catch (Exception e) {
            // On any failure the light is released and the icon is reset to the off state, then
            // the notification is reposted so the button matches.
            flashLightManager.release();
            remoteViews.setImageViewResource(R.id.btn_notification_light_icon, R.drawable.ico_fl_1);
            builder.setContent(remoteViews);
            notification = builder.build();
            notificationManager.notify(20, notification);
        }
    }

    @Override
    public void NotificationStyle() {
        String style = AppHelper.getPreferences(NotificationService.this, "NOTIFICATION_STYLE", "NOTIFICATION_STYLE_LIGHT");
        // A fresh RemoteViews is built for the chosen style, so every click handler and text from
        // setupNotification is set again. The light icon follows the current flashlight state.
        if (style.equals("NOTIFICATION_STYLE_DARK")) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_dark);
        } else {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
        }
        remoteViews.setOnClickPendingIntent(R.id.notification_icon, PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0));
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_virus, PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_VIRUS), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_boost, PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_BOOST), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_wifi, PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_WIFI), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_light, PendingIntent.getBroadcast(this, 11, new Intent().setAction(NOTIFICATION_LIGHT), PendingIntent.FLAG_UPDATE_CURRENT));
        if (flashLightManager.isLightOn()) {
            remoteViews.setImageViewResource(R.id.btn_notification_light_icon, R.drawable.ico_fl_2);
        } else {
            remoteViews.setImageViewResource(R.id.btn_notification_light_icon, R.drawable.ico_fl_1);
        }
        remoteViews.setTextViewText(R.id.notification_title, getResources().getString(R.string.more_boost));
        remoteViews.setTextViewText(R.id.notification_app_name, getResources().getString(R.string.app_security_title));
        remoteViews.setTextViewText(R.id.notification_text2, getResources().getString(R.string.notification_style));
        builder.setContent(remoteViews);
        notification = builder.build();
        notificationManager.notify(20, notification);
    }

    @Override
    public void NotificationVirus() {
        Intent notificationIntent = new Intent(NotificationService.this, ScanVirusActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(notificationIntent);
        StatusBarUtils.closeStatusBar(NotificationService.this);
    }

    @Override
    public void NotificationWifi() {
        Intent notificationIntent = new Intent(NotificationService.this, WifiActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(notificationIntent);
        StatusBarUtils.closeStatusBar(NotificationService.this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service can only be started, not bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // flashLightManager and notificationManager are created before the receiver and
        // setupNotification, since the callbacks and channel creation both use them.
        flashLightManager = new FlashLightManager(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        receiver = new NotificationReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // No button in these views sends NOTIFICATION_STYLE_CHANGE; any broadcast of it that
        // reaches this receiver rebuilds the style.
        intentFilter.addAction(NOTIFICATION_LIGHT);
        intentFilter.addAction(NOTIFICATION_WIFI);
        intentFilter.addAction(NOTIFICATION_VIRUS);
        intentFilter.addAction(NOTIFICATION_BOOST);
        intentFilter.addAction(NOTIFICATION_STYLE_CHANGE);
        registerReceiver(receiver, intentFilter);
        setupNotification();
        // builder is set by setupNotification. The same id 20 is used by every later notify call.
        notification = builder.build();
        startForeground(20, notification);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops button taps from reaching the callbacks during shutdown. The
        // notification is then removed and the flashlight released.
        unregisterReceiver(receiver);
        stopForeground(true);
        flashLightManager.release();
    }
}
