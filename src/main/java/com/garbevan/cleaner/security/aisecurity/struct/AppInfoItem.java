/*
 * Holds an app's label, package name, path and icon as public fields; className is set only by
 * direct assignment, since neither constructor takes it.
 */
package com.garbevan.cleaner.security.aisecurity.struct;

import android.graphics.drawable.Drawable;

public class AppInfoItem {

    public String label;        //APP名字
    public String packageName;      //APP包名
    public String path;           //APP路径
    public Drawable icon;       //APP图标
    public String className;

    public AppInfoItem() {
    }

    public AppInfoItem(String label, String packageName, String path, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.path = path;
        this.icon = icon;
    }
}
