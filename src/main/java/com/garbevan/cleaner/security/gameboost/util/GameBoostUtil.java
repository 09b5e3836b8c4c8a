/*
 * Measures how much a boost frees. getBoostPercent records free memory, runs the external boost
 * executable three times, and turns the gain into a percentage with a base of 31 added. One shared
 * instance is created by whichever getInstance overload runs first. An instance made without a
 * context has no ActivityManager, so its memory reads fail and getBoostPercent falls back to 31.
 * The static cancelled flag is cleared only when a context is supplied.
 */
package com.garbevan.cleaner.security.gameboost.util;

import android.app.ActivityManager;
import android.content.Context;

import com.garbevan.cleaner.security.aisecurity.MyApplication;

public class GameBoostUtil {
    private int boostRounds = 3;

    private long defaultPercent = 31;

    private long startMem = 0;

    private ActivityManager activityManager;

    private  static volatile GameBoostUtil instance;
    static boolean cancelled;



    public GameBoostUtil(Context context) {
        if (context != null) {
            cancelled = false;
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            getTotalMem();
        }
    }
    private void boostMemory() {

        long beforeBoost = getAvailMem();
        // Requests 98% of free memory, capped at 2000 MiB and given in MiB: 1 GiB free gives 1003.
        long mem = (long)(beforeBoost * 0.98);
        if (mem > 2000 * 1024 * 1024L) {
            mem = 2000 * 1024 * 1024L;
        }
        mem = mem >> 20;
        try {
            Process process = Runtime.getRuntime().exec(MyApplication.sBoostExecutable + " " + mem);
            process.waitFor();
            process.destroy(); // closes its streams
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long getAvailMem() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo.availMem;
    }

    private long getTotalMem() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * A later call with a context still returns an instance created here without one.
     */
    public  static GameBoostUtil getInstance() {
        if (instance == null) {
            instance = new GameBoostUtil(null);
        }
        return instance;
    }

    public  static GameBoostUtil getInstance(Context context) {
        if (instance == null) {
            instance = new GameBoostUtil(context);
        }
        return instance;
    }

    public long getBoostPercent() {
        long ret = defaultPercent;
        try {
            startMem = getAvailMem();
            for (int i = 0; i < boostRounds; i ++) {
                if (cancelled) {
                    return defaultPercent;
                }
                boostMemory();
            }

            // Integer arithmetic: 1000 MB before and 1200 MB after gives 200*100/1000 + 31 = 51,
            // and a drop to 900 MB gives 21. A zero start or any failure lands in the catch and
            // yields 31.
            ret = (getAvailMem() - startMem) * 100 / startMem + defaultPercent;
        } catch (Exception e) {
             ret = defaultPercent;
        }

        return ret;
    }
}
