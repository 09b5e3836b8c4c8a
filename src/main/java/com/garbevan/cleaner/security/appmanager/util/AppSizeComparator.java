package com.garbevan.cleaner.security.appmanager.util;

import java.util.Comparator;

import com.garbevan.cleaner.security.appmanager.struct.AppInfo;

public class AppSizeComparator implements Comparator<AppInfo> {
    private boolean descending = true;

    /**
     * app 占用存储的排序
     * @param descending true 正序   false 逆序
     */
    public AppSizeComparator(boolean descending){this.descending = descending;}

    @Override
    public int compare(AppInfo o1, AppInfo o2){
        // With descending true the larger size sorts first: o1 = 10, o2 = 20 returns 1.
        if (descending)  {
            if (o2.getSize() > o1.getSize())
                return (1);
            if (o1.getSize() == o2.getSize())
                return (0);
            return (-1);
        }

        // With descending false the smaller size sorts first.
        if (o1.getSize() > o2.getSize())
            return (1);
        if (o1.getSize() == o2.getSize())
            return (0);
        return (-1);
    }

    public boolean equals(Object o)
    {
        return (true);
    }
}
