package com.garbevan.cleaner.security.notification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** J26 notification bar and J27 flashlight, through the bar's own buttons. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private ServiceController<NotificationService> start() {
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        return service;
    }

    private Notification bar() {
        return shadowOf(nm).getNotification(20);
    }

    /** Taps a button of the posted bar as the system UI would, then lets the broadcast arrive. */
    private View tap(int buttonId) {
        View bar = bar().contentView.apply(app, null);
        bar.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return bar;
    }

    private int lightIcon() {
        ImageView icon = bar().contentView.apply(app, null).findViewById(R.id.btn_notification_light_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private String started() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void barButtonsOpenScreensAndStyleChangeRebuildsIt() {
        ServiceController<NotificationService> service = start();
        Notification n = bar();
        assertEquals(20, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("NotificationService", n.getChannelId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.layout.notification, n.contentView.getLayoutId());

        tap(R.id.btn_notification_virus);
        Intent virus = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanVirusActivity.class.getName(), virus.getComponent().getClassName());
        assertTrue((virus.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        tap(R.id.btn_notification_boost);
        assertEquals(BoostActivity.class.getName(), started());
        tap(R.id.btn_notification_wifi);
        assertEquals(WifiActivity.class.getName(), started());
        tap(R.id.notification_icon);
        assertEquals(MainActivity.class.getName(), started());

        AppHelper.setPreferences(app, "NOTIFICATION_STYLE", "NOTIFICATION_STYLE_DARK");
        app.sendBroadcast(new Intent(NotificationService.NOTIFICATION_STYLE_CHANGE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.layout.notification_dark, bar().contentView.getLayoutId());
        assertEquals(R.drawable.ico_fl_1, lightIcon());

        // Gone with the service: no button reaches it any more.
        service.destroy();
        app.sendBroadcast(new Intent(NotificationService.NOTIFICATION_BOOST));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lightButtonTogglesTorch() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics noFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(noFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        shadowOf(cameras).addCamera("0", noFlash);
        start();

        // No camera with a flash: the light stays off.
        tap(R.id.btn_notification_light);
        assertEquals(R.drawable.ico_fl_1, lightIcon());

        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("1", flash);
        tap(R.id.btn_notification_light);
        assertTrue(shadowOf(cameras).getTorchMode("1"));
        assertEquals(R.drawable.ico_fl_2, lightIcon());

        // A style change keeps the lit icon.
        app.sendBroadcast(new Intent(NotificationService.NOTIFICATION_STYLE_CHANGE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ico_fl_2, lightIcon());

        tap(R.id.btn_notification_light);
        assertFalse(shadowOf(cameras).getTorchMode("1"));
        assertEquals(R.drawable.ico_fl_1, lightIcon());
    }
}
