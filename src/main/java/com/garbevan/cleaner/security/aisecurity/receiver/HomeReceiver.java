/*
 * Uses each received broadcast to start up to three services, each rate-limited by a timestamp
 * kept in preferences through AppHelper: RemoveService with action UNLOCK at most hourly,
 * HomeService every three hours while auto-clean is on, and AppManagerService re-initialisation
 * daily. The checks are independent, so one broadcast may start none, some or all of them.
 */
package com.garbevan.cleaner.security.aisecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.service.HomeService;
import com.garbevan.cleaner.security.aisecurity.service.RemoveService;
import com.garbevan.cleaner.security.appmanager.service.AppManagerService;

public class HomeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long time = AppHelper.getPreferences(context, "PACKAGE_SIZE_TIME", 0L);
        // 3,600,000 ms; the stored default of 0 lets the first broadcast pass, and the stamp is
        // saved before starting so repeats within the hour do nothing.
        if ((System.currentTimeMillis() - time) > 1000 * 60 * 60) {
            AppHelper.setPreferences(context, "PACKAGE_SIZE_TIME", System.currentTimeMillis());
            Intent i = new Intent(context, RemoveService.class);
            i.putExtra("INTENT_ACTION", "UNLOCK");
            // From API 26 a background start must use startForegroundService, and the platform
            // expects the service to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(i);
            } else {
                context.startService(i);
            }
        }
        boolean autoCleanSwitch = AppHelper.getPreferences(context, "SETTING_AUTO_CLEAN_SWITCH", true);
        if (autoCleanSwitch) {
            long autoTime = AppHelper.getPreferences(context, "AUTO_CLEAN", 0L);
            if ((System.currentTimeMillis() - autoTime) > 1000 * 60 * 60 * 3) {
                AppHelper.setPreferences(context, "AUTO_CLEAN", System.currentTimeMillis());
                Intent i = new Intent(context, HomeService.class);
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(i);
                } else {
                    context.startService(i);
                }
            }
        }
        long appManagerInitTime = AppHelper.getPreferences(context, "APPMANAGER_INIT_TIME", 0L);
        // 24 hours is 86,400,000 ms, within int range, so the product does not overflow.
        if ((System.currentTimeMillis() - appManagerInitTime) > 1000 * 60 * 60 * 24) {
            AppHelper.setPreferences(context, "APPMANAGER_INIT_TIME", System.currentTimeMillis());
            Intent i = new Intent(context, AppManagerService.class);
            i.setAction("APPMANAGER_RE_INIT");
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(i);
            } else {
                context.startService(i);
            }
        }
    }
}
