/*
 * Mutable record of one scanned app's identity, hashes, certificate, verdict and metadata;
 * safeType starts empty, and the three SAFE_TYPE constants give its string values. Equality and
 * hashing use packageName alone, so two results for the same package count as duplicates in sets
 * and maps.
 */
package com.garbevan.cleaner.security.aisecurity.struct;

import android.graphics.drawable.Drawable;

public class VirusScanResult {

    public static final String SAFE_TYPE_BLACK = "black"; // 黑名单，有毒
    public static final String SAFE_TYPE_WHITE = "white"; // 白名单
    public static final String SAFE_TYPE_UNKNOWN = "unknown"; // 未知

    public String label = ""; // 名字
    public String filePath = ""; // 路径
    public String packageName = ""; // 包名
    public String md5 = ""; // MD5
    public String dexSha1 = ""; // SHA1
    public String certificate = ""; // 证书
    public String virusName = ""; // 病毒名
    public Drawable icon = null; // 图标
    public String safeType = ""; // 类型
    public long versionCode = 0;
    public long fileSize = 0;
    public int riskLevel = -1;
    public byte[] data = null;

    @Override
    public boolean equals(Object o) {
        if (o instanceof VirusScanResult) {
            // packageName must be non-null on this object, or equals throws.
            return packageName.equals(((VirusScanResult)o).packageName);
        }else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal names have equal lengths; names of the same
        // length, such as "a.b" and "c.d", both hash to 3.
        return packageName.length();
    }

    @Override
    public String toString() {
        // Leaves out versionCode, fileSize, riskLevel and data.
        return "label = " + label
                + "   filePath = " + filePath
                + "   packageName = " + packageName
                + "   md5 = " + md5
                + "   dexSha1 = " + dexSha1
                + "   certificate = " + certificate
                + "   virusName = " + virusName
                + "   img = " + icon
                + "   safeType = " + safeType;
    }
}
