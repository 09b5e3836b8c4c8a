/*
 * Runs a memory boost as a started service. onCreate waits until setCallback has supplied a
 * GameBoostProxy, reports the starting free memory to it, then starts boostThread. That thread
 * launches the external boost executable up to three times and stops early once StopBoost sets the
 * shared stopped flag. It reports the final free memory only when not stopped, and then stops the
 * service. callback and stopped are static, so every instance shares them, and the callback must
 * be set before or while the service starts.
 */
package com.garbevan.cleaner.security.gameboost.service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.garbevan.cleaner.security.aisecurity.MyApplication;

public class GameBoostService extends Service {

    /**
     * Set through setCallback; onCreate blocks until it is non-null.
     */
    static GameBoostProxy callback;
    private ActivityManager activityManager;
    private long totalMem;

    static boolean stopped;
    private int maxBoosts = 3;
    /**
     * Built with the instance but started only at the end of onCreate, after activityManager is
     * set, which getAvailMem needs. Each round catches its own exceptions, so later rounds still
     * run.
     */
    Thread boostThread = new Thread(new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < maxBoosts; i++) {
                if (stopped) {
                    break;
                }
                try {
                    boostMemory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A stopped run skips the finish callback but still stops the service below.
            if (!stopped) {
                callback.GameBoostFinish(getAvailMem());
            }
            GameBoostService.this.stopSelf();
        }
    });

    public GameBoostService() {
        // Sleeps 60 s between checks and catches every exception inside the loop, so one failed
        // check does not end it.
        Thread checkRunner = new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    try {
                        // Example: with 4 GiB total, 30% is about 1.2 GiB, so only the 300 MB
                        // limit decides; with 800 MB total, 30% is 240 MB and that limit decides
                        // instead.
                        long availMem = getAvailMem();
                        // Boost when free memory is below 300 MB and below 30% of total memory
                        if (availMem < 314572800L
                                && availMem < totalMem * 0.3) {
                            boostMemory();
                        }
                        Thread.sleep(60000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only raises the flag; the boost thread sees it before its next round, not during a running
     * one.
     */
    public static void StopBoost() {
        stopped = true;
    }

    /**
     * Passes the free memory, capped at 2000 MiB and converted to whole MiB, as the executable's
     * only argument, and blocks until the process exits. Example: 3 GiB free is capped, giving the
     * argument 2000; 900 MiB free gives 900. Failures are printed, not thrown.
     */
    private long boostMemory() {
        long boosted = 0;
        long beforeBoost = getAvailMem();
        long mem = beforeBoost;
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
        return boosted;
    }

    /**
     * Reads a fresh snapshot on each call; activityManager must already be set by onCreate.
     */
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

    public static void setCallback(GameBoostProxy callback) {
        GameBoostService.callback =callback;
    }


    /**
     * Returning null means the service cannot be bound and can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // From API 26 the service needs a notification channel and runs in the foreground with
        // notification id 1; the channel has lights, sound and vibration turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel=new NotificationChannel("manager_service","ManagerService", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setBypassDnd(true);
            notificationChannel.canBypassDnd();
            long[] vibrationPattern = new long[1];
            vibrationPattern[0] = 0L;
            notificationChannel.setVibrationPattern(vibrationPattern);
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "manager_service");
            builder.setContentText("");
            builder.setContentTitle("");

            startForeground(1, builder.build());
        }
        // Reset on each start, since the static flag keeps its value from an earlier stopped run.
        stopped = false;
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        totalMem = getTotalMem();
        try {
            // Polls every 100 ms until setCallback has run; the wait happens inside onCreate
            // itself.
            while (callback == null) {
                Thread.sleep(100);
            }
            callback.GameBoostStart(getAvailMem());
            boostThread.start();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
