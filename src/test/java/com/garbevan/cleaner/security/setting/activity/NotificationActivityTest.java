/*
 * Exercises NotificationActivity's switches and its style dialog. Clicking layout_hidden toggles
 * "NOTIFICATION_IS_OPEN" and stops or starts NotificationService. The test creates that service
 * from the captured intent so that notification 20 exists for a style change to redraw. pickStyle
 * opens NotificationDialogActivity, clicks a radio button there and hands a result back, then
 * reads the status label.
 */
package com.garbevan.cleaner.security.setting.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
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

    /**
     * Returns the resource id the ImageView's drawable was created from, as recorded by
     * Robolectric's drawable shadow.
     */
    private int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String pickStyle(NotificationActivity activity, int radioId) {
        activity.findViewById(R.id.layout_unclock_style).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(44, opened.requestCode);
        Activity dialog = Robolectric.buildActivity(NotificationDialogActivity.class, opened.intent).setup().get();
        dialog.findViewById(radioId).performClick();
        // The dialog must finish as soon as a style is clicked, with no confirm step.
        assertTrue(dialog.isFinishing());
        // The result comes back as RESULT_CANCELED with no data, so the label can change only
        // through what the dialog stored.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        // Idling the main looper runs anything posted while handling the result before the label
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.txt_status)).getText().toString();
    }

    @Test
    public void switchesAndStyleDialog() {
        // Earlier service starts are cleared, so getNextStartedService sees only starts caused by
        // the switch.
        shadowOf(app).clearStartedServices();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        activity.findViewById(R.id.layout_hidden).performClick();
        assertFalse(AppHelper.getPreferences(app, "NOTIFICATION_IS_OPEN", true));
        assertEquals(R.drawable.ic_switch, icon(activity, R.id.img_hidden));
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        activity.findViewById(R.id.layout_hidden).performClick();
        assertTrue(AppHelper.getPreferences(app, "NOTIFICATION_IS_OPEN", false));
        Intent bar = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), bar.getComponent().getClassName());
        // Creating the service lets it post its notification, which the Dark check below reads
        // back as id 20.
        Robolectric.buildService(NotificationService.class, bar).create();

        activity.findViewById(R.id.layout_wifi).performClick();
        assertTrue(AppHelper.getPreferences(app, "NOTIFICATION_WIFI_IS_OPEN", false));
        assertEquals(R.drawable.ic_switch_open, icon(activity, R.id.imge_wifi));
        // The Wi-Fi switch must start no service; the earlier getNextStartedService call already
        // drained the start from the bar switch.
        assertNull(shadowOf(app).getNextStartedService());

        // Dark is stored and the running bar follows.
        assertEquals("Dark", pickStyle(activity, R.id.radiButton_dark));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(R.layout.notification_dark, shadowOf(nm).getNotification(20).contentView.getLayoutId());

        // With the bar off, the style is stored but no change is broadcast.
        activity.findViewById(R.id.layout_hidden).performClick();
        // Cleared after the bar is switched off, so the empty check below covers only the style
        // pick.
        shadowOf(app).clearBroadcastIntents();
        assertEquals("Light", pickStyle(activity, R.id.radiButton_light));
        assertEquals("NOTIFICATION_STYLE_LIGHT", AppHelper.getPreferences(app, "NOTIFICATION_STYLE", ""));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
