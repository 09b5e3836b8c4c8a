package com.garbevan.cleaner.security.aisecurity.service;

import static com.garbevan.cleaner.security.Fixtures.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

/** J33: once the store is in front, RateService shows its rate dialog, which then goes away and the service stops. */
@RunWith(RobolectricTestRunner.class)
public class RateServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storeInFrontShowsRateDialog() throws Exception {
        // A poll thread left by another test in this JVM would keep this start from polling.
        Field thread = RateService.class.getDeclaredField("rateThread");
        thread.setAccessible(true);
        thread.set(null, null);
        // with no task in front the poll ends, and the service stops
        RateService first = Robolectric.buildService(RateService.class).create().startCommand(0, 1).get();
        ((Thread) thread.get(null)).join(5000);
        assertTrue(shadowOf(first).isStoppedBySelf());

        // a later start, with the store in front, polls again
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.android.vending", "com.android.vending.Details");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

        RateService service = Robolectric.buildService(RateService.class).create().startCommand(0, 1).get();
        idleUntil(0, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(app.getString(R.string.rate_dialog_msg), ((TextView) dialog.findViewById(R.id.rate_msg)).getText().toString());
        // Three rounds of the 500 ms animation, then it dismisses itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
