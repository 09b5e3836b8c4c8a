package com.garbevan.cleaner.security.appinfo;

public class AppInfo {

	public byte[] getIconBytes() {
		return iconBytes;
	}
	public int getIconResId() {
		return iconResId;
	}
	public String getWeekly() {
		return weekly;
	}

	public String getLabel() {
		return label;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getCategories() {
		return categories;
	}

	private String packageName=null;
	private String label= null;
	private String categories= null;
	private String weekly=null;
	private byte[] iconBytes=null;
	private int iconResId;
}
