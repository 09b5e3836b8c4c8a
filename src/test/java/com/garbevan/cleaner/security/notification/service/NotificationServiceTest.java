/*
 * Tests the foreground notification that NotificationService posts under id 20. bar() fetches it
 * from the shadow notification manager. tap() inflates the bar's RemoteViews, clicks one view and
 * idles the main looper so the click's effect lands; lightIcon() reads the light button's current
 * drawable. addCamera registers a camera whose flash flag decides whether the torch can be lit.
 */
package com.garbevan.cleaner.security.notification.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.ImageView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;
import com.garbevan.cleaner.security.main.activity.MainActivity;
import com.garbevan.cleaner.security.scan.activity.ScanVirusActivity;
import com.garbevan.cleaner.security.wifiscan.activity.WifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** J26 notification bar and J27 flashlight, tapped through the posted bar's own views. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Notification bar() {
        // Id 20 is the same id the service uses for its foreground notification.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20);
    }

    private void tap(int viewId) {
        // Each call inflates a fresh copy, so the click uses the notification as currently posted,
        // not an older one.
        bar().contentView.apply(app, null).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int lightIcon() {
        // Reading from a fresh inflation shows the icon after the latest rebuild of the bar.
        ImageView icon = bar().contentView.apply(app, null).findViewById(R.id.btn_notification_light_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private void addCamera(CameraManager cameras, String id, boolean flash) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        // FLASH_INFO_AVAILABLE is the flag that separates a camera whose torch can be lit.
        shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameras).addCamera(id, c);
    }

    @Test
    public void barButtonsOpenScreens() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // Creating the service posts the bar as its foreground notification.
        assertEquals(20, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("NotificationService", bar().getChannelId());
        // The ongoing flag keeps the bar from being swiped away.
        assertTrue((bar().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.layout.notification, bar().contentView.getLayoutId());

        // Each button is paired by index with the screen it opens.
        int[] buttons = {R.id.btn_notification_virus, R.id.btn_notification_boost, R.id.btn_notification_wifi, R.id.notification_icon};
        Class<?>[] screens = {ScanVirusActivity.class, BoostActivity.class, WifiActivity.class, MainActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(buttons[i]);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The first three Intents carry FLAG_ACTIVITY_NEW_TASK; the icon, at index 3, is
            // exempt.
            assertTrue(i == 3 || (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void lightButtonTogglesTorchAndStyleChangeRebuildsBar() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // With only a camera that has no flash, the light button has nothing to turn on.
        addCamera(cameras, "0", false);
        Robolectric.buildService(NotificationService.class).create();
        // No camera with a flash: the light stays off.
        tap(R.id.btn_notification_light);
        assertEquals(R.drawable.ico_fl_1, lightIcon());

        // Camera "1" has a flash, so the next tap lights its torch.
        addCamera(cameras, "1", true);
        tap(R.id.btn_notification_light);
        assertTrue(shadowOf(cameras).getTorchMode("1"));
        assertEquals(R.drawable.ico_fl_2, lightIcon());
        // A style change (dark) keeps the lit icon.
        AppHelper.setPreferences(app, "NOTIFICATION_STYLE", "NOTIFICATION_STYLE_DARK");
        app.sendBroadcast(new Intent(NotificationService.NOTIFICATION_STYLE_CHANGE));
        // Idling lets the registered receiver handle the broadcast and repost the bar.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.layout.notification_dark, bar().contentView.getLayoutId());
        assertEquals(R.drawable.ico_fl_2, lightIcon());

        // A third tap turns the torch off and restores the unlit icon.
        tap(R.id.btn_notification_light);
        assertFalse(shadowOf(cameras).getTorchMode("1"));
        assertEquals(R.drawable.ico_fl_1, lightIcon());
    }
}
