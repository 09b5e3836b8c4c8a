package com.garbevan.cleaner.security.aisecurity.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;

import com.garbevan.cleaner.security.aisecurity.AppConstants;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Preference getters and setters over the app's one SharedPreferences file, store links, storage
 * sizes and MD5 helpers.
 */
public class AppHelper {

    /**
     * Files longer than this get a partial MD5 over their first md5MaxSize bytes; VirusScanner
     * then reports them with "w" = MD5_TYPE_PART.
     */
    public static final long md5MaxSize = 10 * 1024 * 1024;

    private static SharedPreferences sharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getPreferences(Context context, String key, boolean defValue) {
        return sharedPreferences(context).getBoolean(key, defValue);
    }

    public static String getPreferences(Context context, String key, String defValue) {
        return sharedPreferences(context).getString(key, defValue);
    }

    public static int getPreferences(Context context, String key, int defValue) {
        return sharedPreferences(context).getInt(key, defValue);
    }

    public static long getPreferences(Context context, String key, long defValue) {
        return sharedPreferences(context).getLong(key, defValue);
    }

    public static void setPreferences(Context context, String key, boolean value) {
        sharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setPreferences(Context context, String key, String value) {
        sharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void setPreferences(Context context, String key, int value) {
        sharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setPreferences(Context context, String key, long value) {
        sharedPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * Starts the launcher activity of pkg in a new task; does nothing if pkg has none.
     */
    public static void launchApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the store page of this app and records that the user went to rate it.
     */
    public static void rateApp(Context context) {
        setPreferences(context, AppConstants.IS_FIRST_RATE, true);
        openAppUrl(context, context.getPackageName());
    }

    /**
     * Opens the store page of pkg in the market app, or in the browser when no market app handles
     * it.
     */
    public static void openAppUrl(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        context.startActivity(intent);
    }

    public static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    public static long getTotalStorage() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getTotalBytes();
    }

    /**
     * Lowercase 32-digit hex MD5 of bytes.
     */
    public static String getByteMd5(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(bytes));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getStringMd5(String text) {
        return getByteMd5(text.getBytes());
    }

    /**
     * Hex MD5 of the file, over at most its first md5MaxSize bytes. Any failure gives "".
     */
    public static String getFileMd5(String path) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                long left = md5MaxSize;
                int len;
                while (left > 0 && (len = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                    md.update(buffer, 0, len);
                    left -= len;
                }
            } finally {
                in.close();
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }
}
