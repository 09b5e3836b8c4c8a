/*
 * Remembers when the last scan ended and schedules a repeating wake-up alarm to AlarmReceiver
 * every 48 hours, first firing 48 hours after that time. endScan stores the time and setAlarm
 * reads it from the same preferences file, so calling setAlarm after endScan moves the next alarm
 * forward.
 */
package com.garbevan.cleaner.security.aisecurity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garbevan.cleaner.security.aisecurity.receiver.AlarmReceiver;

public class ScanScheduler {

    public static final String PREFEREMCE_NAME = "PREFEREMCE_NAME";
    public static final String LAST_SCAN_TIME = "LAST_SCAN_TIME";
    public static final long DURATION = 172800000; // 48 hours

    public static void endScan(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFEREMCE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(LAST_SCAN_TIME, System.currentTimeMillis());
        editor.apply();
    }

    public static void setAlarm(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFEREMCE_NAME,Context.MODE_MULTI_PROCESS);
        // With no scan recorded yet, the default is now, so the first alarm fires one DURATION
        // after this call. A stored time older than DURATION gives a start in the past, which
        // AlarmManager fires at once.
        long last = sharedPreferences.getLong(LAST_SCAN_TIME, System.currentTimeMillis());

        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
        alarmManager.cancel(pIntent); // 取消之前设置的定时器
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, last + DURATION, DURATION, pIntent);
    }

}
