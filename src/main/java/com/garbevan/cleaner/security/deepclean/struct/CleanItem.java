package com.garbevan.cleaner.security.deepclean.struct;

import android.graphics.drawable.Drawable;

/**
 * One row of the deep-clean list. itemIndex is the position of its FileEntry in the adapter's list.
 */
public class CleanItem {
	public Drawable icon;
	public String title;
	public String subtitle;
	public long size;
	public int itemIndex;
	public CleanItem(Drawable icon, String title, String subtitle, long size, int itemIndex) {
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
		this.size = size;
		this.itemIndex = itemIndex;
	}
}
