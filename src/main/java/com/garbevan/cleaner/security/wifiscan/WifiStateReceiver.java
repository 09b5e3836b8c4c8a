package com.garbevan.cleaner.security.wifiscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.garbevan.cleaner.security.aisecurity.AppConstants;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.wifiscan.service.WifiService;

/**
 * Starts the Wi-Fi speed check (WifiService) when Wi-Fi connects, if the Wi-Fi switch of the
 * notification settings (NOTIFICATION_WIFI_IS_OPEN, off by default) is on.
 */
public class WifiStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (AppHelper.getPreferences(context, AppConstants.NOTIFICATION_WIFI_IS_OPEN, false) && info.isConnected()) {
            Intent i = new Intent(context, WifiService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(i);
            } else {
                context.startService(i);
            }
        }
    }
}
