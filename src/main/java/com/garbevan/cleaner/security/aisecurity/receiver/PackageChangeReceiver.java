/*
 * Reacts to app installs and real uninstalls. An install starts ScanService for the new package
 * and tells AppManagerService to add it; a removal drops the package from the ignore list, then
 * either batches it into a running size and count total in preferences or starts RemoveService to
 * report it, and finally tells AppManagerService to remove it. The Context of the current
 * broadcast is kept in a field for the helper methods.
 */
package com.garbevan.cleaner.security.aisecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.service.RemoveService;
import com.garbevan.cleaner.security.aisecurity.service.ScanService;
import com.garbevan.cleaner.security.appmanager.service.AppManagerService;

import java.io.File;

public class PackageChangeReceiver extends BroadcastReceiver {
    public static final String INTENT_ACTION = "INTENT_ACTION";
    public static final String INTENT_PACKAGE_NANE = "INTENT_PACKAGE_NANE";
    /**
     * Overwritten by every onReceive; the helpers use the context of the broadcast being handled.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String dataString = intent.getDataString();
            if (dataString == null) return;
            // The data string is a package URI, e.g. package:com.example.app gives
            // com.example.app.
            String packageName = dataString.substring("package:".length());
            if (packageName != null) {
                Intent i = new Intent(context, ScanService.class);
                i.putExtra(INTENT_PACKAGE_NANE, packageName);
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(i);
                } else {
                    context.startService(i);
                }
                // ScanService is started before AppManagerService gets the add request.
                addAppToManager(packageName);
            }
        }
        // An update sends a removal marked as replacing, then an add; only a real removal counts.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            String dataString = intent.getDataString();
            if (dataString == null) return;
            String packageName = dataString.substring("package:".length());
            // Ignore-list failures are only logged so that the removal is still processed.
            try {
                if (RecordDatabase.getInstance().recordAndIgnoreRecord.isIgnored(packageName)) {
                    RecordDatabase.getInstance().recordAndIgnoreRecord.removeIgnore(packageName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handlePackageRemoved(packageName);

        }
    }

    private void addAppToManager(String packageName) {
        Intent intent = new Intent(context, AppManagerService.class);
        intent.setAction("APPMANAGER_ADD");
        intent.putExtra("APPMANAGER_PACKAGENAME", packageName);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void handlePackageRemoved(String packageName) {
        try {
            File app = new File("/data/data/" + packageName);
            // Runs only once the package's data directory under /data/data is gone; otherwise only
            // the manager removal below is sent.
            if (!app.exists()) {
                long removeTimeA = AppHelper.getPreferences(context, RemoveService.RemoveTimeA, 0L);
                // removals within a minute of the last one are accumulated instead of reported
                if ((System.currentTimeMillis() - removeTimeA) <= 1000 * 60 &&
                        AppHelper.getPreferences(context, RemoveService.RemoveSwitch, false)) {
                    // The recorded size comes back as text and is parsed; a non-numeric value
                    // throws into the catch below.
                    long size = Long.valueOf(RecordDatabase.getInstance().sizeRecord.getPackageSize(packageName));
                    // Example: last removal 30 s ago, switch on, stored RemoveSize 5,000 and
                    // recorded size 2,000 give RemoveSize 7,000, RemoveCount one higher and a
                    // fresh RemoveTimeA, so the window restarts from this removal.
                    long removeSize = AppHelper.getPreferences(context, RemoveService.RemoveSize, 0L) + size;
                    AppHelper.setPreferences(context, RemoveService.RemoveSize, removeSize);
                    int removeCount = AppHelper.getPreferences(context, RemoveService.RemoveCount, 0) + 1;
                    AppHelper.setPreferences(context, RemoveService.RemoveCount, removeCount);
                    AppHelper.setPreferences(context, RemoveService.RemoveTimeA, System.currentTimeMillis());
                    // The size record is dropped once its value has been added to the total.
                    RecordDatabase.getInstance().sizeRecord.deleteSize(packageName);
                } else {
                    // Starts RemoveService for this package and resets the accumulated size and
                    // count to zero.
                    Intent i = new Intent(context, RemoveService.class);
                    i.putExtra(INTENT_PACKAGE_NANE, packageName);
                    i.putExtra(INTENT_ACTION, Intent.ACTION_PACKAGE_REMOVED);
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(i);
                    } else {
                        context.startService(i);
                    }
                    AppHelper.setPreferences(context, RemoveService.RemoveSize, 0L);
                    AppHelper.setPreferences(context, RemoveService.RemoveCount, 0);

                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

        }
        // Reached after size handling fails as well as after it succeeds, so the manager still
        // removes the package.
        try {
            Intent intent = new Intent(context, AppManagerService.class);
            intent.setAction("APPMANAGER_REMOVE");
            intent.putExtra("APPMANAGER_PACKAGENAME", packageName);
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
