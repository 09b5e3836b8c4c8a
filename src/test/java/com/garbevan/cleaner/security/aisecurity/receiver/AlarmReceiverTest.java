/*
 * Checks the reminder path from the home screen to the posted notification. Building the home
 * screen and resuming it twice must leave exactly one repeating RTC_WAKEUP alarm. Its interval
 * must be ScanScheduler.DURATION, and its trigger must be DURATION past a time inside the setup
 * window. Firing the alarm delivers its broadcast to AlarmReceiver. After the main looper runs,
 * notification 0 is checked for its channel, importance, icon, texts, auto-cancel, sound defaults
 * and a tap intent that relaunches MainActivity as a launcher start in a new task.
 */
package com.garbevan.cleaner.security.aisecurity.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.ScanScheduler;
import com.garbevan.cleaner.security.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

/** J14: the home screen sets the 48-hour reminder; the alarm posts notification 0. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeSetsReminderThatOpensHome() {
        // before and after bracket both resumes, so whichever resume set the alarm, its trigger
        // must lie in the range before + DURATION to after + DURATION.
        long before = System.currentTimeMillis();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.pause().resume(); // a second resume replaces the alarm
        long after = System.currentTimeMillis();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(ScanScheduler.DURATION, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= before + ScanScheduler.DURATION
                && alarm.getTriggerAtMs() <= after + ScanScheduler.DURATION);
        // The alarm's PendingIntent must be a broadcast aimed explicitly at AlarmReceiver, not an
        // activity or service start.
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertTrue(operation.isBroadcast());
        assertEquals(AlarmReceiver.class.getName(), operation.getSavedIntent().getComponent().getClassName());

        // fireAlarm sends the broadcast; idling the main looper lets the receiver run and post
        // before the notification is read.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("AlarmService", n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("AlarmService").getImportance());
        assertEquals(R.drawable.jy_ic_statusicon, n.getSmallIcon().getResId());
        assertEquals("Security Antivirus", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("There are lots of junk files can be cleaned up, clean it now?",
                n.extras.getString(Notification.EXTRA_TEXT));
        // Auto-cancel removes the notification on tap; defaults must equal DEFAULT_SOUND alone,
        // with no vibration or light bits.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(Notification.DEFAULT_SOUND, n.defaults);
        ShadowPendingIntent tap = shadowOf(n.contentIntent);
        assertTrue(tap.isActivity());
        Intent open = tap.getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
