/*
 * Receives the notification button broadcasts and hands each known action to the matching
 * NotificationProxy callback, which the registering service implements.
 */
package com.garbevan.cleaner.security.notification.receiver;

import static com.garbevan.cleaner.security.notification.service.NotificationService.NOTIFICATION_BOOST;
import static com.garbevan.cleaner.security.notification.service.NotificationService.NOTIFICATION_LIGHT;
import static com.garbevan.cleaner.security.notification.service.NotificationService.NOTIFICATION_STYLE_CHANGE;
import static com.garbevan.cleaner.security.notification.service.NotificationService.NOTIFICATION_VIRUS;
import static com.garbevan.cleaner.security.notification.service.NotificationService.NOTIFICATION_WIFI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbevan.cleaner.security.notification.service.NotificationProxy;

public class NotificationReceiver extends BroadcastReceiver {
    private NotificationProxy proxy;

    public NotificationReceiver(NotificationProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An Intent without an action makes getAction().equals throw a NullPointerException. The
        // catch logs it, as it does any exception from a callback, so onReceive never lets an
        // error escape. Actions that match none of the five constants do nothing.
        try {
            if (intent.getAction().equals(NOTIFICATION_LIGHT)) {
                proxy.NotificationLight();
            } else if (intent.getAction().equals(NOTIFICATION_WIFI)) {
                proxy.NotificationWifi();
            } else if (intent.getAction().equals(NOTIFICATION_STYLE_CHANGE)) {
                proxy.NotificationStyle();
            } else if (intent.getAction().equals(NOTIFICATION_VIRUS)) {
                proxy.NotificationVirus();
            } else if (intent.getAction().equals(NOTIFICATION_BOOST)) {
                proxy.NotificationBoost();
        }
    } catch(Exception e){
            e.printStackTrace();
        }

    }
}
