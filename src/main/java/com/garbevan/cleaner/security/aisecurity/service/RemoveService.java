/*
 * Tracks app sizes and, after an uninstall, shows a dialog with how much space was freed. The
 * "INTENT_ACTION" extra selects the work. "UNLOCK" asks the package manager, through the hidden
 * getPackageSizeInfo method, for the size of each non-system package. PackageStatsObserver then
 * stores the totals in RecordDatabase's sizeRecord table. ACTION_PACKAGE_REMOVED marks the removal
 * time in preferences and waits until five quiet seconds have passed. It then launches
 * UninstallDialogActivity with a size and count and deletes the removed package's size record. The
 * public string constants are preference keys and intent extra names shared with the dialog
 * activity.
 */
package com.garbevan.cleaner.security.aisecurity.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.garbevan.cleaner.security.aisecurity.activity.UninstallDialogActivity;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class RemoveService extends IntentService {

    /**
     * Assigned only in the "UNLOCK" branch, before requestPackageSize runs, because
     * requestPackageSize dereferences it.
     */
    private PackageManager packageManager;

    public static String RemoveTimeA = "RemoveTimeA";
    public static String RemoveSwitch = "RemoveSwitch";
    public static String RemoveCount = "RemoveCount";
    public static String RemoveSize = "RemoveSize";
    public static String REMOVE_TOTAL_SIZE = "REMOVE_TOTAL_SIZE";
    public static String REMOVE_TOTAL_COUNT = "REMOVE_TOTAL_COUNT";

    public RemoveService() {
        super("RemoveService");
    }

    /**
     * Receives size results asynchronously on a binder thread, possibly after onHandleIntent has
     * returned. It ignores the succeeded flag and relies on the stats values alone.
     */
    private class PackageStatsObserver extends IPackageStatsObserver.Stub {

        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded)
                throws RemoteException {

            if (stats == null) {
                return;
            }

            try {

                long cacheSize = stats.cacheSize;
                long externalCacheSize = stats.externalCacheSize;
                long codeSize = stats.codeSize;
                long dataSize = stats.dataSize;
                long total = cacheSize + externalCacheSize + codeSize
                        + dataSize;


                // A total of zero is not stored. Sizes are kept as decimal strings, so 1,048,576
                // bytes becomes "1048576". An existing row is updated, and a missing one is
                // inserted.
                if (total > 0) {
                    String pkgName = stats.packageName;
                    String size = String.valueOf(total);
                    if (!RecordDatabase.getInstance().sizeRecord
                            .exists(pkgName)) {

                        RecordDatabase.getInstance().sizeRecord
                                .insertSize(pkgName, size);
                    } else {
                        RecordDatabase.getInstance().sizeRecord
                                .updateSize(pkgName, size);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * getPackageSizeInfo is not part of the public PackageManager API, so it is looked up by
     * reflection on the runtime class. The reflective failures are only logged, and no size is
     * recorded.
     */
    @SuppressLint("NewApi")
    private void requestPackageSize(String pkgName) {
        try {
            Method getPackageSizeInfoMethod = packageManager.getClass()
                    .getMethod("getPackageSizeInfo", String.class,
                            IPackageStatsObserver.class);
            getPackageSizeInfoMethod.invoke(packageManager, pkgName,
                    new PackageStatsObserver());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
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
            // A missing extras bundle or action string throws a NullPointerException, which the
            // outer catch logs, and nothing else happens.
            String action = intent.getExtras().getString("INTENT_ACTION");
            if (action.equals("UNLOCK")) {
                packageManager = getPackageManager();
                List<PackageInfo> pkgInfos = packageManager
                        .getInstalledPackages(0);
                for (PackageInfo pkgInfo : pkgInfos) {
                    int flags = pkgInfo.applicationInfo.flags;
                    // FLAG_SYSTEM marks preinstalled apps, so only user-installed packages get
                    // size records.
                    if ((flags & ApplicationInfo.FLAG_SYSTEM) > 0)// system app
                        continue;
                    requestPackageSize(pkgInfo.packageName);
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // The timestamp and the switch are written before waiting. While the wait lasts,
                // RemoveSwitch is true, and the loop below measures time from RemoveTimeA.
                AppHelper.setPreferences(this, RemoveTimeA, System.currentTimeMillis());
                AppHelper.setPreferences(this, RemoveSwitch, true);
                String pkgName = intent.getExtras().getString(
                        "INTENT_PACKAGE_NANE");
                Thread.sleep(5 * 1000);
                // After a first 5-second sleep, keeps sleeping in 5-second steps while the stored
                // RemoveTimeA is less than 5 seconds old. A newer timestamp written meanwhile
                // therefore extends the wait.
                while (System.currentTimeMillis()
                        - AppHelper.getPreferences(this, RemoveTimeA, 0L) < 5 * 1000) {



                    Thread.sleep(5 * 1000);
                }

                AppHelper.setPreferences(this, RemoveSwitch, false);
                // A positive RemoveCount means other removals were counted in preferences. The
                // dialog then shows combined figures, even when this package had no size record.
                if (AppHelper.getPreferences(this, RemoveCount, 0) > 0) {
                    Intent uninstallIntent = new Intent(this,
                            UninstallDialogActivity.class);
                    uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    //计算总size
                    long size = Long
                            .valueOf(RecordDatabase
                                    .getInstance()
                                    .sizeRecord
                                    .getPackageSize(pkgName));
                    // Adds this package's size to the stored RemoveSize and counts it as one more
                    // removal. For example, a record of "1048576" with RemoveSize 2097152 and
                    // RemoveCount 2 gives size "3145728" and count "3".
                    uninstallIntent.putExtra(REMOVE_TOTAL_SIZE, ""
                            + (size + AppHelper.getPreferences(this,
                            RemoveSize, 0L)));
                    uninstallIntent.putExtra(REMOVE_TOTAL_COUNT, ""
                            + (1 + AppHelper.getPreferences(this,
                            RemoveCount, 0)));

                    startActivity(uninstallIntent);
                } else {
                    // With no earlier removals counted, the dialog appears only if a size was
                    // recorded for this package, and it passes that stored string unchanged.
                    if (RecordDatabase.getInstance().sizeRecord
                            .exists(pkgName)) {


                        Intent uninstallIntent = new Intent(this,
                                UninstallDialogActivity.class);
                        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                        uninstallIntent.putExtra(REMOVE_TOTAL_SIZE, RecordDatabase
                                .getInstance()
                                .sizeRecord
                                .getPackageSize(pkgName));
                        uninstallIntent.putExtra(REMOVE_TOTAL_COUNT, "1");

                        startActivity(uninstallIntent);
                    }

                }
                // Runs after either dialog path, so a removed package's size record does not
                // outlive it.
                RecordDatabase.getInstance().sizeRecord
                        .deleteSize(pkgName);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
