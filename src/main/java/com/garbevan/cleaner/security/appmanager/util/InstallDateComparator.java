package com.garbevan.cleaner.security.appmanager.util;

import java.util.Comparator;

import com.garbevan.cleaner.security.appmanager.struct.AppInfo;

/**
 * Install dates are strings, so they compare lexically.
 */
public class InstallDateComparator implements Comparator<AppInfo> {
    private boolean descending = true;

    /**
     * 创建APP安装日期的比较
     * @param descending true 正向  false 逆向
     */
    public InstallDateComparator(boolean descending){
        this.descending = descending;
    }

    @Override
    public int compare(AppInfo o1, AppInfo o2){
        int result = 1;
        try {
            // With descending true, o2 is compared to o1, putting the later date first.
            if(descending)
                result = o2.getInstallDate().compareTo(o1.getInstallDate());
            else
                result = o1.getInstallDate().compareTo(o2.getInstallDate());
        }
        catch (NullPointerException e) {
            // A null date sorts after any date, in both directions; two null dates tie, then sizes decide.
            result = Boolean.compare(o1.getInstallDate() == null, o2.getInstallDate() == null);
        }
        if (result > 0)
            return (1);
        // On equal dates the larger size sorts first: sizes 5 and 9 give 1 for o1 = 5.
        if (result == 0) {
            if (o2.getSize() > o1.getSize())
                return (1);
            if (o1.getSize() == o2.getSize())
                return (0);
        }
        return (-1);
    }

    public boolean equals(Object o)
    {
        return (true);
    }
}
