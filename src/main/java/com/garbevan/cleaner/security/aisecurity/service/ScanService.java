/*
 * Scans one newly installed or changed package and reports the result. It skips packages that are
 * ignored in RecordDatabase, packages whose application info cannot be read, and all packages when
 * the real-time protection preference is off. Otherwise it fills a VirusScanResult with the label,
 * icon and the MD5 of the first signature. It requests the package size and polls scannedSize for
 * up to ten seconds. It then stores the size, runs VirusScanner, queues unknown-risk results for
 * UploadService, and saves the scan record. A "black" result opens VirusDialogActivity, and any
 * other result posts a notification that opens AppShowActivity. scannedSize is shared between the
 * worker thread and the binder callback that fills it.
 */
package com.garbevan.cleaner.security.aisecurity.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.VirusScanner;
import com.garbevan.cleaner.security.aisecurity.activity.AppShowActivity;
import com.garbevan.cleaner.security.aisecurity.activity.VirusDialogActivity;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.struct.AppShowRecord;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.ImageUtils;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class ScanService extends IntentService {

    public static final String INTENT_RECORD_PACKAGENAME = "INTENT_RECORD_PACKAGENAME";
    public static final String INTENT_RECORD_VIRUS_NAME = "INTENT_RECORD_VIRUS_NAME";
    /**
     * Set by PackageStatsObserver; reset to 0 before each package's size is requested, so it holds
     * the size reported for the package being scanned.
     */
    public long scannedSize = 0;

    public ScanService() {
        super("ScanService");
    }

    /**
     * Posts nothing when no size arrived before the wait ended, because scannedSize is still 0.
     * The size text is formatted with SizeFormatter into the chaged_packge_scanning string.
     */
    private void showScanNotification(VirusScanResult result) {
        if (result == null)
            return;

        if (scannedSize == 0)
            return;

        String msg = String.format(getResources().getString(R.string.chaged_packge_scanning), SizeFormatter.makeSizeToString(scannedSize));

        String loadString;

        try {
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder mBuilder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "ScanService";

                // Create the NotificationChannel

                CharSequence name = "CHANNEL_SCAN";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,name, importance);
                mChannel.enableLights(false);
                mChannel.setShowBadge(false);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

                mNotificationManager.createNotificationChannel(mChannel);

                mBuilder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
            }
            else
            {
                mBuilder = new Notification.Builder(getApplicationContext());
            }

            // If the launcher icon cannot be set, the app's own icon from ApplicationInfo is used
            // instead.
            try {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
            } catch (Exception e1) {
                ApplicationInfo info = getApplicationInfo();
                mBuilder.setSmallIcon(info.icon);
            }
            // A custom RemoteViews layout carries the icon bitmap, the loading text with the app
            // label, and the size line.
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notify_layout);
            contentView.setImageViewBitmap(R.id.notify_icon, ImageUtils.drawableToBitmap(result.icon));

            loadString = getResources().getString(R.string.chaged_packge_loading);
            loadString = String.format(loadString, result.label);

            contentView.setTextViewText(R.id.notify_name, loadString);
            contentView.setTextViewText(R.id.notify_size, msg);
            mBuilder.setContent(contentView);
            Intent notificationIntent = new Intent(this, AppShowActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The record carries the size, APK path and package name to AppShowActivity as a
            // Parcelable extra.
            AppShowRecord item = new AppShowRecord(scannedSize, result.filePath, result.packageName);
            Bundle bundle = new Bundle();
            bundle.putParcelable("AppShowRecord", item);
            notificationIntent.putExtras(bundle);
            // Request code 2 and notification id 2 are fixed. A newer scan therefore replaces the
            // previous notification, and FLAG_UPDATE_CURRENT rewrites the pending intent's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setAutoCancel(true);
            mNotificationManager.notify(2, mBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a binder thread. The worker thread sees the result only by polling scannedSize, and
     * a null stats object leaves it at 0.
     */
    private class PackageStatsObserver extends IPackageStatsObserver.Stub {

        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException {

            if (stats == null) {
                return;
            }

            try {

                long cacheSize = stats.cacheSize;
                long externalCacheSize = stats.externalCacheSize;
                long codeSize = stats.codeSize;
                long dataSize = stats.dataSize;

                // The total counts cache, external cache, code and data bytes. For example, 10 MB
                // of code and 5 MB of data give 15 MB.
                scannedSize = cacheSize + externalCacheSize + codeSize + dataSize;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void requestPackageSize(String pkgName) {
        if (pkgName == null) {
            return;
        }
        try {

            PackageManager packageManager = getApplicationContext().getPackageManager();
            Method getPackageSizeInfoMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            // Reflection is needed because getPackageSizeInfo is hidden. Every failure is logged,
            // which leaves scannedSize at 0.
            getPackageSizeInfoMethod.invoke(packageManager, pkgName, new PackageStatsObserver());

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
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

        // Each early return below ends the scan silently. That covers a missing intent or package
        // name, an ignored package, or real-time protection switched off, which is on by default.
        if (intent == null) {
            return;
        }

        final String pkgName = intent.getStringExtra("INTENT_PACKAGE_NANE");

        if (pkgName == null) {
            return;
        }

        if (RecordDatabase.getInstance().recordAndIgnoreRecord.isIgnored(pkgName)) {
            return;
        }

        if (!AppHelper.getPreferences(this, "SETTING_REAL_TIME_PROTECTION", true)) {
            return;
        }

        ApplicationInfo info = null;
        final PackageManager pm = getPackageManager();
        if (pm == null) {
            return;
        }

        try {
            info = pm.getApplicationInfo(pkgName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // getApplicationInfo throws for an unknown package, so info stays null and the scan stops.
        if (info == null) {
            return;
        }

        if (info.dataDir == null) {
            return;
        }

        VirusScanResult result = new VirusScanResult();
        result.packageName = info.packageName;
        result.filePath = info.sourceDir;
        result.label = pm.getApplicationLabel(info).toString();

        try {
            // Icon loading can run out of memory on large drawables. Both failure paths fall back
            // to the bundled default icon.
            result.icon = pm.getApplicationIcon(info);
        } catch (OutOfMemoryError ev) {
            result.icon = getResources().getDrawable(R.mipmap.default_icon);
        } catch (Exception e) {
            result.icon = getResources().getDrawable(R.mipmap.default_icon);
        }

        try {
            // Only the first signing certificate is hashed. If the package vanished, the
            // certificate stays unset and the scan continues.
            PackageInfo packageInfo = pm.getPackageInfo(result.packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                if (packageInfo.signatures.length > 0) {
                    result.certificate = AppHelper.getByteMd5(packageInfo.signatures[0].toByteArray());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Reset before the request, so the wait below cannot mistake an earlier package's size for
        // this one.
        scannedSize = 0;
        requestPackageSize(result.packageName);

        // waits up to ten seconds for the size callback, on the current thread
        Thread sizeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A hundred checks at 100 ms each give up after about ten seconds. The loop leaves
                // as soon as the callback stores a positive size.
                for (int i = 0; i < 100; i++) {
                    if (scannedSize > 0) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        sizeThread.run();

        // store the package size record
        {
            long ssize = scannedSize;
            // A size that never arrived is not stored, which leaves any earlier record for the
            // package unchanged.
            if (ssize > 0) {
                String pname = result.packageName;
                String size = String.valueOf(ssize);
                if (!RecordDatabase.getInstance().sizeRecord
                        .exists(pname)) {

                    RecordDatabase.getInstance().sizeRecord.insertSize(pname, size);
                } else {
                    RecordDatabase.getInstance().sizeRecord.updateSize(pname, size);
                }

            }
        }


        List<VirusScanResult> results = new LinkedList<>();
        results.add(result);

        VirusScanner scanner = new VirusScanner(this, null);
        // The checks below read result.riskLevel and result.safeType after this scan, so the
        // values found there decide what happens next.
        scanner.scan(results, 0.0F, 100.0F);


        // A risk level of -1 is changed to 2 before the result joins UploadService's shared queue.
        if (result.riskLevel == -1) {
            result.riskLevel = 2;
            UploadService.uploadList.add(result);
        }

        Intent uploadIntent = new Intent(this, UploadService.class);
        // UploadService calls startForeground in its onCreate, which is what
        // startForegroundService requires on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(uploadIntent);
        } else {
            startService(uploadIntent);
        }

        // The icon is turned into bytes before the result is written, so the stored record carries
        // image data.
        result.data = ImageUtils.drawableToByteArray(result.icon);

        if (!RecordDatabase.getInstance().recordAndIgnoreRecord.existsRecord(result.packageName)) {
            RecordDatabase.getInstance().recordAndIgnoreRecord.insertRecord(result);
        } else {
            RecordDatabase.getInstance().recordAndIgnoreRecord.updateRecord(result);
        }

        // A "black" safe type opens the warning activity in a new task, and the notification is
        // skipped. Any other value falls through to the notification.
        if (result.safeType.equalsIgnoreCase("black")) {
            Intent virusIntent = new Intent(this, VirusDialogActivity.class);
            virusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            virusIntent.putExtra(INTENT_RECORD_PACKAGENAME, result.packageName);
            startActivity(virusIntent);
        } else {
            showScanNotification(result);
        }
    }

}
