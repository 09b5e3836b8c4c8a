/*
 * At process start, resolves the app's files directory, copies the bundled "boost" asset there and
 * marks it executable. It then fills AppConstants with the default icon, version data, package
 * name, the MD5 of the installed APK and of its first signing certificate, and the device
 * language, and creates the RecordDatabase, GameDatabase and ReportDatabase singletons. Failures
 * in the copy and in the package lookup are swallowed, so the affected AppConstants fields keep
 * whatever values they already had. RecordDatabase is released on termination, and each
 * configuration change reapplies the app language through LocaleHelper.
 */
package com.garbevan.cleaner.security.aisecurity;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;

import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.lib.report.ReportDatabase;
import com.garbevan.cleaner.security.gameboost.util.GameDatabase;
import com.garbevan.cleaner.security.localeutil.LocaleHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class MyApplication extends Application {
    public static String sFilesDir = "";
    public static String sBoostExecutable = null;

    @Override
    public void onCreate() {
        super.onCreate();

        File filesDir = getFilesDir();
        // getFilesDir can return null, so the path is then built from the package name and
        // sFilesDir is assigned in both branches.
        if (filesDir != null)
            sFilesDir = filesDir.getAbsolutePath();
        else
            sFilesDir = "/data/data/" + getPackageName();
        // The path is set even when the copy below fails, so a non-null sBoostExecutable does not
        // mean the file exists.
        sBoostExecutable = sFilesDir + "/boost";
        try {
            if (copyAsset("boost", sBoostExecutable)) {
                // chmod 755 runs only after a complete copy; exec returns without waiting for the
                // process, and any exception is ignored.
                Runtime.getRuntime().exec("chmod 755 " + sBoostExecutable);
            }
        } catch (Exception ignored) {
        }

        AppConstants.sDefaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        try {
            // GET_SIGNATURES is what fills pi.signatures; index 0 below is the first certificate.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            AppConstants.sVersionCode = pi.versionCode;
            AppConstants.sVersionName = pi.versionName;
            AppConstants.sPackageName = getPackageName();
            AppConstants.sApkMd5 = AppHelper.getFileMd5(pi.applicationInfo.sourceDir);
            AppConstants.sCertMd5 = AppHelper.getByteMd5(pi.signatures[0].toByteArray());
        } catch (Exception ignored) {
        }

        AppConstants.sLanguage = Locale.getDefault().getLanguage();
        RecordDatabase.getInstance(getBaseContext());
        GameDatabase.getInstance();
        ReportDatabase.getInstance();
    }

    @Override
    public void onTerminate() {
        RecordDatabase.Uninit();
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.switchLanguage(getBaseContext());
    }

    private boolean copyAsset(String assetName, String destFile) {
        try {
            AssetManager am = getAssets();
            if (am == null)
                return false;

            // Both streams are closed on success and on an error.
            try (InputStream is = am.open(assetName);
                 DataOutputStream dos = new DataOutputStream(new FileOutputStream(destFile))) {
                // Each read may fill only part of the 3 MB buffer, so only len bytes are written
                // per pass.
                byte[] buf = new byte[3 * 1024 * 1024];
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    dos.write(buf, 0, len);
                }
            }

            // Reached only after both streams closed without an exception; a failure in open,
            // read, write or close lands in the catch and gives false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
