/*
 * Holds the details of one app, either an installed package or an APK file found on storage:
 * package name, label, install date as text, size, file path, version, icon as a Drawable or as
 * bytes, and the checked, installed and boost flags. Two instances are equal when both package
 * name and file path match, and hashCode is built from the same two fields, so equal objects hash
 * alike. The four-argument constructor turns a timestamp into the date text, while the empty
 * constructor leaves every field to the setters.
 */
package com.garbevan.cleaner.security.appmanager.struct;

import android.graphics.drawable.Drawable;

import com.garbevan.cleaner.security.aisecurity.util.DateUtils;

/**
 * 记录app信息的数据体完全放开包括app包名、名字、安装时间
 */
public class AppInfo {
	/**
	 * Together with filePath, this is the identity that equals and hashCode use.
	 */
	private String  packageName;        // 包名
	private String  appName;
	/**
	 * Kept as text. The constructor fills it from a timestamp through DateUtils.stampToDay, while
	 * setInstallDate stores the given string as it is.
	 */
	private String  installDate;
	private long    size = 0;           /** 占用的存储 */
	private String  filePath;
	private String  versionName    = "";
	private Drawable icon           = null;
	private byte[]  iconBytes;
	private boolean checked        = false;
	private boolean installed      = false;     /** 判断是否安装 */
	/**
	 * A string flag that defaults to "0"; setBoost stores whatever string it is given, without
	 * checking it.
	 */
	private String  boost          = "0";       /** 是否已经加入到白名单 */
	private String  payment        = "0";       /** 是否已经加入到付费 */

	/** 设置app的大小 */
	public void setSize(long size) { this.size = size; }

	/** 设置app的ICON */
	public void setIcon(Drawable icon) { this.icon = icon; }

	/** 设置APP的名字 */
	public void setAppName(String appName) { this.appName = appName; }

	/** 设置APP是否勾选 */
	public void setChecked(boolean checked) { this.checked = checked; }

	/** 设置Icon位图 */
	public void setIconBytes(byte[] iconBytes) { this.iconBytes = iconBytes; }

	/** 设置APP是否加入到加速名单内 */
	public void setBoost(String boost) {this.boost = boost; }

	/** 设置app是否安装 */
	public void setInstalled(boolean installed){
		this.installed = installed;
	}
	
	public AppInfo() {
	}

	public AppInfo(String packagename,String appname,long install_date,String versionname){
		this.packageName 	= packagename;
		this.appName		= appname;
		// The stored date is whatever text stampToDay produces for the given timestamp.
		this.installDate	= DateUtils.stampToDay(install_date);
		this.versionName    = versionname;
	}
	public Drawable getIcon() {
		return icon;
	}

	public byte[] getIconBytes() {
		return iconBytes;
	}

	public String getAppName() {
		return appName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setInstallDate(String installDate) {
		this.installDate = installDate;
	}

	public String getInstallDate() {
		return installDate;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public boolean equals(Object obj) {
		// packageName and filePath must be non-null on this object, since equals is called on
		// them. The other object's values may be null, which simply fails the match.
		if (obj instanceof AppInfo) {
			AppInfo a = (AppInfo) obj;
			if (packageName.equals(a.getPackageName()) && filePath.equals(a.getFilePath()))
				return true;
		}
		return false;
	}


	public String getPackageName() {
		return packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public long getSize() {
		return size;
	}

	public String getVersionName() {
		return versionName;
	}

	@Override
	public int hashCode() {
		// Sums the two lengths, e.g. "com.a" (5) and "/b.apk" (6) give 11. Objects equal under
		// equals always hash the same, while unequal ones can still collide.
		return packageName.length() + filePath.length();
	}

	/** 获取APP是否加入到加速名单内 */
	public String getBoost() {
		return boost;
	}

	/** 获取当前APP是否被勾选 */
	public boolean isChecked() {
		return checked;
	}

	/** 获取当前APP是否已经安装 */
	public boolean isInstalled(){
		return installed;
	}

	@Override
	public String toString() {
		return "packageName:"+packageName+
				"  appName:"+appName+
				"  installDate:"+installDate+
				"  size:"+size+
				"  filePath:"+filePath+
				"  versionName:"+versionName+
				"  isBoost:"+boost+
				" isPayment:"+payment;
	}
}
