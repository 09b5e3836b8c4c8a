/*
 * Holds one warning entry for display, built either directly from a label, text, path, icon and
 * risk level, or copied field by field from a VirusScanResult. Fields default to empty strings,
 * zero or null, so the first constructor leaves the package, hashes, certificate and safe type
 * empty. toString joins the text fields and the icon for logging and leaves out the risk level and
 * icon bytes.
 */
package com.garbevan.cleaner.security.threatinfo;

import android.graphics.drawable.Drawable;

import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;

public class ThreatInfo {

    public String label = "";
    public String filePath = "";
    public String packageName = "";
    public String md5 = "";
    public String dexSha1 = "";
    public String certificate = "";
    public String virusName = "";
    public Drawable img = null;
    public String safeType = "";
    public int riskLevel = 0;
    public byte[] iconBytes = null;

    /**
     * The second argument is stored as virusName; FileScanner passes a description there.
     */
    public ThreatInfo(String label, String virusName, String filePath,
                      Drawable img, int riskLevel) {
        this.label = label;
        this.virusName = virusName;
        this.filePath = filePath;
        this.img = img;
        this.riskLevel = riskLevel;
    }

    // 从VirusScanResult转为ThreatInfo
    public ThreatInfo(VirusScanResult appInfo, int riskLevel) {
        this.label = appInfo.label;
        this.filePath = appInfo.filePath;
        this.packageName = appInfo.packageName;
        this.md5 = appInfo.md5;
        this.dexSha1 = appInfo.dexSha1;
        this.certificate = appInfo
                .certificate;
        this.virusName = appInfo.virusName;
        // The icon drawable and data bytes are assigned by reference, so this entry shares them
        // with the source result.
        this.img = appInfo.icon;
        this.safeType = appInfo.safeType;
        this.riskLevel = riskLevel;
        this.iconBytes = appInfo.data;
    }

    @Override
    public String toString() {
        return "label = " + label + "   filePath = " + filePath
                + "   packageName = " + packageName + "   md5 = " + md5
                + "   dexSha1 = " + dexSha1 + "   certificate = "
                + certificate + "   virusName = " + virusName + "   img = "
                + img + "   safeType = " + safeType;
    }
}
