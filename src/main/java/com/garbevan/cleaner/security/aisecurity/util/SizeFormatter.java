package com.garbevan.cleaner.security.aisecurity.util;

import android.util.Pair;

/**
 * Byte counts as text in 1024 steps: whole bytes below 1 KB, otherwise one decimal, e.g. 12902707
 * gives "12.3MB".
 */
public class SizeFormatter {

    /**
     * The number in first and its unit in second, e.g. ("12.3", "MB").
     */
    public static Pair<String, String> makeSize(long bytes) {
        String[] units = {"KB", "MB", "GB", "TB"};
        if (bytes < 1024) {
            return new Pair<String, String>(String.valueOf(bytes), "B");
        }
        double value = bytes / 1024.0;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value = value / 1024;
            i++;
        }
        return new Pair<String, String>(String.format("%.1f", value), units[i]);
    }

    public static String makeSizeToString(long bytes) {
        Pair<String, String> size = makeSize(bytes);
        return size.first + size.second;
    }
}
