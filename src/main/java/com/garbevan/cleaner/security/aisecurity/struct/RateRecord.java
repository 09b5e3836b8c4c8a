/*
 * Picks a random title or body string for a rating prompt from app string resources, one of which
 * is formatted with the number of days since the app was first installed. Each call rebuilds its
 * list and reads the install time again, so the day count is current; the held Context supplies
 * both resources and the package manager.
 */
package com.garbevan.cleaner.security.aisecurity.struct;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garbevan.cleaner.security.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class RateRecord {

    private Context context = null;

    public RateRecord(Context context) {
        this.context = context;
    }

    /**
     * Returns a uniform index in [0, size), or 0 when size is 0 or less; with i fixed at 0, the
     * modulo by size+1 and the range check never change nextInt's result. Example: size 5, nextInt
     * gives 3, 3 % 6 = 3, returned.
     */
    private int randomIndex(int size) {
        int i = 0;
        if (size > 0) {
            Random ran = new Random();
            int j = ran.nextInt(size) % (size - i + 1) + i;
            if (j >= i && j < size) {
                return j;
            }
        }
        return 0;
    }

    private long daysSinceInstall() {
        long days = 1;
        try {
            PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long time =info.firstInstallTime;
            // Whole days elapsed plus one, so the first day counts as 1; installed 36 hours ago
            // gives 129600000 / 86400000 = 1, plus 1 = 2.
            days = (new Date().getTime() - time)/(1000*60*60*24) + 1;
            // A clock more than a day behind the install time gives a result below 1, which is
            // clamped to 1.
            if (days <= 0) {
                days = 1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return days;
    }

    public String getRandomText() {
        List<String> rateTexts = new ArrayList<>(Arrays.asList(
                context.getResources().getString(R.string.rate_text_1),
                context.getResources().getString(R.string.rate_both_1),
                String.format(context.getResources().getString(R.string.rate_days), String.valueOf(daysSinceInstall())),
                context.getResources().getString(R.string.rate_both_2),
                context.getResources().getString(R.string.rate_both_3)
        ));
        return rateTexts.get(randomIndex(rateTexts.size()));
    }

    public String getRandomTitle() {
        List<String> rateTitles = new ArrayList<>(Arrays.asList(
                context.getResources().getString(R.string.rate_title_1),
                context.getResources().getString(R.string.rate_title_2),
                context.getResources().getString(R.string.rate_title_3),
                context.getResources().getString(R.string.rate_title_4),
                context.getResources().getString(R.string.rate_both_1),
                String.format(context.getResources().getString(R.string.rate_days),String.valueOf(daysSinceInstall())),
                context.getResources().getString(R.string.rate_title_6),
                context.getResources().getString(R.string.rate_both_2),
                context.getResources().getString(R.string.rate_both_3)
        ));
        return rateTitles.get(randomIndex(rateTitles.size()));
    }

    public String getDefaultText() {
        return context.getResources().getString(R.string.rate_text_default);
    }
}
