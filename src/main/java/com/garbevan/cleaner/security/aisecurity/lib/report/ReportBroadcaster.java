/*
 * Keeps one process-wide LocalBroadcastManager with a ReportReceiver registered for the MAX_REPORT
 * action, and posts report intents carrying a package name and click type to it. getInstance
 * registers on first use, and unRegisterGameReceiver undoes that and clears the instance.
 */
package com.garbevan.cleaner.security.aisecurity.lib.report;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ReportBroadcaster {

    /**
     * The manager and receiver are static, so unRegisterGameReceiver can reach them without an
     * instance.
     */
    private static volatile ReportBroadcaster instance = null;
    private static LocalBroadcastManager broadcastManager;
    private static ReportReceiver gameReceiver;

    private ReportBroadcaster(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
        gameReceiver = new ReportReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MAX_REPORT");
        broadcastManager.registerReceiver(gameReceiver, intentFilter);

    }

    public static ReportBroadcaster getInstance(Context context) {
        if (instance == null) {
            instance = new ReportBroadcaster(context);
        }
        return instance;
    }


    /**
     * Failures are only logged. instance is cleared, so a later getInstance registers again.
     */
    public static void unRegisterGameReceiver(Context context) {
        try {
            broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.unregisterReceiver(gameReceiver);
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendReport(String type, String packageName) {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("CLICK_PACKAGE_NAME", packageName);
        bundle.putString("CLICK_TYPE", type);
        i.putExtras(bundle);
        i.setAction("MAX_REPORT");
        // Delivered only within this process, to receivers registered for MAX_REPORT such as the
        // one added in the constructor.
        broadcastManager.sendBroadcast(i);
    }
}
