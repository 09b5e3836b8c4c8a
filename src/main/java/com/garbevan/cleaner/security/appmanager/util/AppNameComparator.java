package com.garbevan.cleaner.security.appmanager.util;

import java.util.Comparator;

import com.garbevan.cleaner.security.appmanager.struct.AppInfo;

/**
 * Compares package names lowercased, not app labels.
 */
public class AppNameComparator implements Comparator<AppInfo> {
    private boolean descending = true;

    /**
     * 创建APP包名的比较
     * @param descending true 正向  false 逆向
     */
    public AppNameComparator(boolean descending){
        this.descending = descending;
    }

    @Override
    public int compare(AppInfo o1, AppInfo o2){
        int result;
        // With descending true, "c.d" sorts before "a.b", since compare("c.d", "a.b") is positive.
        if (descending)
            result = o2.getPackageName().toLowerCase().compareTo(o1.getPackageName().toLowerCase());
        else
            result = o1.getPackageName().toLowerCase().compareTo(o2.getPackageName().toLowerCase());

        return result;
    }

    public boolean equals(Object o)
    {
        return (true);
    }
}
