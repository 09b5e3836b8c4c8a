/*
 * Drives the launch screen from the real launcher intent, for both the first run and later runs.
 * The launch helper checks that the manifest's launcher entry is this activity before building it.
 * On a first run the test follows the terms and privacy links, then presses start. It checks the
 * handoff to the home screen, the cleared SETTING_IS_FIRST flag and a pinned boost shortcut. With
 * that flag and NOTIFICATION_IS_OPEN both off, a launch goes straight to the home screen and
 * starts no service.
 */
package com.garbevan.cleaner.security.aisecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;
import com.garbevan.cleaner.security.main.activity.MainActivity;
import com.garbevan.cleaner.security.notification.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J02: the app starts from its launcher intent; the first run shows the terms screen. */
@RunWith(RobolectricTestRunner.class)
public class FlashScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Precondition: the package manager must return a launch intent whose component is
     * FlashScreenActivity; building with that exact intent mirrors a tap on the launcher icon.
     */
    private FlashScreenActivity launch() {
        shadowOf(app).clearStartedServices(); // MyApplication started AppManagerService
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FlashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(FlashScreenActivity.class, launcher).setup().get();
    }

    @Test
    public void firstRunStartOpensMainActivity() {
        FlashScreenActivity activity = launch();
        // With default preferences, the first service this launch starts is NotificationService,
        // before any click.
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        activity.findViewById(R.id.terms_use).performClick();
        // Only the action is checked for the terms link; the privacy link also has its URL
        // compared below.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.privacy_policy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://app-site.example/", privacy.getDataString());

        // Start must hand off to MainActivity, finish this screen, clear the first-run flag and
        // pin a shortcut; the flag is read with a default of true, so false proves it was written.
        activity.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(AppHelper.getPreferences(app, "SETTING_IS_FIRST", true));
        // get(0) takes the first pinned shortcut, which must be the boost one: its label comes
        // from shortcut_boost_name and its intent targets BoostActivity.
        ShortcutInfo boost = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals(app.getString(R.string.shortcut_boost_name), boost.getShortLabel().toString());
        assertEquals(BoostActivity.class.getName(), boost.getIntent().getComponent().getClassName());

        // Builds the home screen from the exact intent the start button sent, to show that it sets
        // up from that intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(2131296493));
    }

    @Test
    public void laterLaunchGoesStraightToMain() {
        // With both flags off, the launch screen skips the terms step and the notification
        // service, so the next activity is the home screen and the service queue stays empty.
        AppHelper.setPreferences(app, "SETTING_IS_FIRST", false);
        AppHelper.setPreferences(app, "NOTIFICATION_IS_OPEN", false);
        FlashScreenActivity activity = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
