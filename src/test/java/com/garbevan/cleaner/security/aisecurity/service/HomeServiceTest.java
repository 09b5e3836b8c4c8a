/*
 * Covers the automatic boost that follows an unlock. The userPresent helper broadcasts
 * USER_PRESENT and keeps only the HomeService starts. Those starts depend on the
 * SETTING_AUTO_CLEAN_SWITCH preference and on the AUTO_CLEAN time being more than three hours old.
 * The started service is then run against readings set through Memory. The tests check the boost
 * command it issues and whether it posts notification 10 once the freed amount is known.
 */
package com.garbevan.cleaner.security.aisecurity.service;

import static com.garbevan.cleaner.security.Fixtures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garbevan.cleaner.security.Memory;
import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.MyApplication;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** J16: automatic boost, HomeReceiver (USER_PRESENT) then HomeService. */
@RunWith(RobolectricTestRunner.class)
public class HomeServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Notifications are read from this manager by id 10 below.
     */
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /** Sends the receiver's broadcast; returns the HomeService intents it started. */
    private List<Intent> userPresent() {
        // Clears earlier starts first, so the returned list holds only what this broadcast caused;
        // idling the main looper lets the receiver run before the list is read.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(HomeService.class.getName()))
                .collect(Collectors.toList());
    }

    @After
    public void endNotificationWait() {
        // the service holds its worker 30 s after notifying; end that wait so its cancel does not
        // reach later tests (ShadowNotificationManager is static)
        Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("IntentService[HomeService]")).forEach(Thread::interrupt);
    }

    @Test
    public void freedMemoryPostsNotificationThatOpensBoost() {
        Memory.set(50, 200);
        List<Intent> started = userPresent();
        assertEquals(1, started.size());
        // When the receiver starts the service it must store a positive AUTO_CLEAN time, which is
        // what the three-hour gate reads on later unlocks.
        assertTrue(AppHelper.getPreferences(app, "AUTO_CLEAN", 0L) > 0);

        Robolectric.buildService(HomeService.class, started.get(0)).create().startCommand(0, 1);
        // The regex strips the first word of the command, so only the boost executable and its
        // argument 40 are compared.
        assertEquals(MyApplication.sBoostExecutable + " 40", Memory.awaitBoost().replaceFirst("^\\S+ ", ""));
        // Raising the reading from 50 to 80 after the boost gives a gain of 30, which the
        // notification and the boost screen show as 30.0MB.
        Memory.set(80, 200);
        // The service does its work off the test thread, so idleUntil polls until notification 10
        // appears.
        idleUntil(() -> shadowOf(nm).getNotification(10) != null);

        Notification n = shadowOf(nm).getNotification(10);
        assertEquals("HomeService", n.getChannelId());
        assertEquals("Phone boosted", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("30.0MB of memory freed", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("30.0MB of memory freed", n.tickerText.toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(BoostActivity.class.getName(), open.getComponent().getClassName());

        // The notification's tap intent must carry enough for BoostActivity to show the same
        // 30.0MB result.
        BoostActivity boost = Robolectric.buildActivity(BoostActivity.class, open).setup().get();
        assertEquals("Freed 30.0MB", ((TextView) boost.findViewById(R.id.boost_result_text)).getText().toString());
    }

    @Test
    public void startsOnlyWhenOnAndThreeHoursPassed_noGainNoNotification() {
        // With the switch off, no HomeService starts even with no AUTO_CLEAN time recorded yet.
        AppHelper.setPreferences(app, "SETTING_AUTO_CLEAN_SWITCH", false);
        assertEquals(0, userPresent().size());
        AppHelper.setPreferences(app, "SETTING_AUTO_CLEAN_SWITCH", true);
        // A time 3 h minus 1 min ago is still inside the gate and starts nothing; 3 h plus 1 min
        // ago is past it and gives one start.
        AppHelper.setPreferences(app, "AUTO_CLEAN", System.currentTimeMillis() - 3 * 3600_000L + 60_000);
        assertEquals(0, userPresent().size());
        AppHelper.setPreferences(app, "AUTO_CLEAN", System.currentTimeMillis() - 3 * 3600_000L - 60_000);
        List<Intent> started = userPresent();
        assertEquals(1, started.size());

        Memory.set(10, 200);
        HomeService service = Robolectric.buildService(HomeService.class, started.get(0)).create().startCommand(0, 1).get();
        // With no memory gained, the service stops itself without posting, so notification 10
        // stays null.
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(nm).getNotification(10));
    }
}
