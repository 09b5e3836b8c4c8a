/*
 * Walks the storage roots up to ten directory levels deep, reports each file to the FullScanProxy
 * and sorts paths into APK files and small files of 50 to 149 bytes. loadAppInfos then turns each
 * collected APK into a VirusScanResult with its path, package name and an MD5 of its first
 * signature. Callers run scanStorage before loadAppInfos and read the results through the getters;
 * cancelScan stops further directory descent. The class also builds a warning when real-time
 * protection is turned off and offers a static delete through MediaStore.
 */
package com.garbevan.cleaner.security.scan;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.deepclean.lib.FileDeleter;
import com.garbevan.cleaner.security.fullscan.activity.FullScanProxy;
import com.garbevan.cleaner.security.threatinfo.ThreatInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileScanner {

    private Context context;
    private PackageManager packageManager;
    /**
     * Checked on entry to each scanDirectory call, so a cancel stops new directories but lets the
     * current listing loop finish.
     */
    private boolean scanCancelled = false;
    private FullScanProxy scanProxy;

    private List<VirusScanResult> appInfos = new ArrayList<VirusScanResult>();
    private List<String> smallFiles = new ArrayList<String>();

    private List<String> apkFiles = new ArrayList<String>();
    /**
     * Internal external-storage directory first, then the SECONDARY_STORAGE path; if that variable
     * is unset, new File(null) throws NullPointerException and the catch leaves only the first
     * root.
     */
    private ArrayList<File> storageRoots = new ArrayList<File>();

    public FileScanner(Context context, PackageManager packageManager,
                       FullScanProxy proxy) {
        this.context = context;
        scanCancelled = false;
        scanProxy = proxy;
        this.packageManager = packageManager;
        try {
            File internalRoot = Environment.getExternalStorageDirectory();
            storageRoots.add(internalRoot);

            // 外部存储
            File externalRoot = new File(System.getenv("SECONDARY_STORAGE"));
            storageRoots.add(externalRoot);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the signer from the archive (the hidden PackageParser(String) it was read through is
     * gone since Android 5). Returns the first signature, or null on any failure, including an
     * empty signature array.
     */
    private Signature parseSignature(String apkFile) {
        try {
            Signature[] signatures = packageManager.getPackageArchiveInfo(apkFile, PackageManager.GET_SIGNATURES).signatures;
            return signatures[0];


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recursive depth-first walk; level starts at 1 for a root, so with maxLevel 10 the deepest
     * directory listed is at level 10.
     */
    private void scanDirectory(int maxLevel, String path, int level) {
        if (scanCancelled)
            return;
        if (level > maxLevel)
            return;
        try {
            File parent = new File(path);
            String[] entryNames = parent.list();
            // list returns null for paths that cannot be read or are not directories.
            if (entryNames == null) {
                return;
            }
            for (String entryName : entryNames) {
                String entryPath = path + "/" + entryName;
                File entryFile = new File(entryPath);
                if (entryFile.isDirectory()) {
                    scanDirectory(maxLevel, entryPath, level + 1);
                } else {
                    // Every file is reported before sorting, whether or not it ends up in either
                    // list.
                    scanProxy.ScanFileDone(entryFile.getAbsolutePath());
                    // Files that are not APKs and are strictly between 49 and 150 bytes long, that
                    // is 50 to 149, go into smallFiles.
                    if (entryFile.getName().endsWith(".apk"))
                        apkFiles.add(entryPath);
                    else if (entryFile.length() > 49L
                            && entryFile.length() < 150L)
                        smallFiles.add(entryPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the path to a content URI through FileDeleter and returns false when there is none;
     * otherwise it sets the row's media type to image, then deletes it, and returns true only if
     * at least one row was removed.
     */
    public static boolean deleteFile(Context context, String path) {
        Uri uri = FileDeleter.getFileUri(context, path);
        if (uri == null)
            return false;
        try {
            ContentResolver cr = context.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            cr.update(uri, cv, null, null);
            return cr.delete(uri, null, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Scans the roots in order, internal storage first, each starting at level 1 with a maximum
     * depth of 10.
     */
    public void scanStorage() {
        for (int i = 0; i < storageRoots.size(); i++) {
            scanDirectory(10, storageRoots.get(i).getAbsolutePath(), 1);
        }
    }

    /**
     * Returns the live list; nothing shown clears it, so repeated scans keep appending.
     */
    public List<String> getSmallFiles() {
        return smallFiles;
    }

    public List<VirusScanResult> getAppInfos() {
        return appInfos;
    }

    /**
     * Any exception or OutOfMemoryError, such as a null PackageInfo or a null signature from
     * parseSignature, drops that APK without notice, so appInfos can hold fewer entries than
     * apkFiles; calling again appends duplicates.
     */
    public void loadAppInfos() {
        for (String apk : apkFiles) {
            VirusScanResult result = new VirusScanResult();
            result.filePath = apk;
            try {
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES);
                result.packageName = packageInfo.packageName;
                Signature signature = parseSignature(apk);
                result.certificate = AppHelper.getByteMd5(signature.toByteArray());

                appInfos.add(result);
            } catch (OutOfMemoryError error) {

            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns an empty list while the setting is on, which is the default; otherwise it returns
     * one ThreatInfo whose description and suggestion are joined by a newline into the virusName
     * slot, with the setting key as filePath and a risk level of 4.
     */
    public List<ThreatInfo> buildRealTimeWarnings() {
        List<ThreatInfo> threats = new ArrayList<ThreatInfo>();
        if (!AppHelper.getPreferences(context,
                "SETTING_REAL_TIME_PROTECTION", true)) {
            threats.add(new ThreatInfo(context
                    .getString(R.string.scan_file_turnoff_real_time), context
                    .getString(R.string.scan_file_turnoff_real_description)
                    + "\n"
                    + context
                    .getString(R.string.scan_file_turnoff_real_suggest),
                    "SETTING_REAL_TIME_PROTECTION", context
                    .getResources()
                    .getDrawable(R.drawable.icon_turnoff_real), 4));
        }
        return threats;

    }

    public void cancelScan() {
        scanCancelled = true;
    }
}
