package com.garbevan.cleaner.security.aisecurity.lib.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local "MAX_REPORT" broadcasts of ReportBroadcaster and records each game click in
 * report.db.
 */
public class ReportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReportDatabase.getInstance().insertClick(intent.getStringExtra("CLICK_TYPE"),
                intent.getStringExtra("CLICK_PACKAGE_NAME"));
    }
}
