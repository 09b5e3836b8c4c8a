package com.garbevan.cleaner.security.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.notification.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J28: the notification-bar settings and the style dialog. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the style dialog, picks a style there and hands its result back. */
    private void pickStyle(NotificationActivity activity, int radioId) {
        activity.findViewById(R.id.layout_unclock_style).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NotificationDialogActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(44, opened.requestCode);
        NotificationDialogActivity dialog = Robolectric.buildActivity(NotificationDialogActivity.class, opened.intent).setup().get();
        dialog.findViewById(radioId).performClick();
        assertTrue(dialog.isFinishing());
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesAndStyleDialog() {
        shadowOf(app).clearStartedServices();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.txt_status);
        assertEquals("Light", status.getText().toString());
        assertEquals(R.drawable.ic_switch_open, icon(activity, R.id.img_hidden));
        assertEquals(R.drawable.ic_switch, icon(activity, R.id.imge_wifi));

        activity.findViewById(R.id.layout_hidden).performClick();
        assertFalse(AppHelper.gettPreferences(app, "NOTIFICATION_IS_OPEN", true));
        assertEquals(R.drawable.ic_switch, icon(activity, R.id.img_hidden));
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        activity.findViewById(R.id.layout_hidden).performClick();
        assertTrue(AppHelper.gettPreferences(app, "NOTIFICATION_IS_OPEN", false));
        assertEquals(R.drawable.ic_switch_open, icon(activity, R.id.img_hidden));
        Intent barIntent = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), barIntent.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, barIntent).create();

        activity.findViewById(R.id.layout_wifi).performClick();
        assertTrue(AppHelper.gettPreferences(app, "NOTIFICATION_WIFI_IS_OPEN", false));
        assertEquals(R.drawable.ic_switch_open, icon(activity, R.id.imge_wifi));
        assertNull(shadowOf(app).getNextStartedService());

        // The dialog shows the stored style; picking dark stores it, and the running bar follows.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        pickStyle(activity, R.id.radiButton_dark);
        assertEquals("NOTIFICATION_STYLE_DARK", AppHelper.gettPreferences(app, "NOTIFICATION_STYLE", ""));
        assertEquals("Dark", status.getText().toString());
        assertEquals(R.layout.notification_dark, shadowOf(nm).getNotification(20).contentView.getLayoutId());

        NotificationDialogActivity dialog = Robolectric.buildActivity(NotificationDialogActivity.class).setup().get();
        assertTrue(((RadioButton) dialog.findViewById(R.id.radiButton_dark)).isChecked());

        // With the bar switched off, the style is stored but no change is broadcast.
        activity.findViewById(R.id.layout_hidden).performClick();
        shadowOf(app).clearBroadcastIntents();
        pickStyle(activity, R.id.radiButton_light);
        assertEquals("NOTIFICATION_STYLE_LIGHT", AppHelper.gettPreferences(app, "NOTIFICATION_STYLE", ""));
        assertEquals("Light", status.getText().toString());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
