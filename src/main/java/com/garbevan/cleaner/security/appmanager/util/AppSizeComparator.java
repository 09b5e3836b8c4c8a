package com.garbevan.cleaner.security.appmanager.util;

import java.util.Comparator;

import com.garbevan.cleaner.security.appmanager.struct.AppInfo;

public class AppSizeComparator implements Comparator<AppInfo> {
    private boolean ascending = true;

    /**
     * app 占用存储的排序
     * @param ascending true 正序   false 逆序
     */
    public AppSizeComparator(boolean ascending){this.ascending = ascending;}

    @Override
    public int compare(AppInfo o1, AppInfo o2){
        // With ascending true the larger size sorts first: o1 = 10, o2 = 20 returns 1.
        if (ascending)  {
            if (o2.getSize() > o1.getSize())
                return (1);
            if (o1.getSize() == o2.getSize())
                return (0);
            return (-1);
        }

        // With ascending false the smaller size sorts first.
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
