/*
 * Checks the rate prompt under Robolectric. A fake store activity that answers VIEW intents on the
 * market scheme is registered, and the safe screen is built to confirm its rate panel is up. Then
 * the prompt's two buttons are pressed. "Later" must only finish and start nothing. "Yes" must
 * launch the store details link for this package and set IS_FIRST_RATE, so a freshly built safe
 * screen hides its rate panel.
 */
package com.garbevan.cleaner.security.aisecurity.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.scan.activity.SafeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J33: "yes" opens the store page and marks the app rated, so rate panels give way to share. */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new SafeActivity on each call, so the panel state reflects the current preferences;
     * the two layouts must always toggle together, one VISIBLE exactly when the other is GONE.
     */
    private boolean ratePanelShown() {
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        boolean shown = safe.findViewById(R.id.layout_rate_show).getVisibility() == View.VISIBLE;
        assertEquals(shown, safe.findViewById(R.id.layout_rate_gone).getVisibility() == View.GONE);
        return shown;
    }

    @Test
    public void yesOpensStoreAndLaterOnlyCloses() {
        // Registers an activity with a VIEW filter on the market scheme, so the package manager
        // can resolve the link that the yes button starts.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        // Precondition for the rest of the test: with IS_FIRST_RATE still unset, the rate panel is
        // shown.
        assertTrue(ratePanelShown());

        CommentDialogActivity later = Robolectric.buildActivity(CommentDialogActivity.class).setup().get();
        later.findViewById(R.id.text_comment_later).performClick();
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());

        CommentDialogActivity yes = Robolectric.buildActivity(CommentDialogActivity.class).setup().get();
        yes.findViewById(R.id.text_comment_yes).performClick();
        assertTrue(yes.isFinishing());
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(yes).getNextStartedActivity().getDataString());
        assertTrue(AppHelper.getPreferences(app, "IS_FIRST_RATE", false));
        // A newly built SafeActivity now reads the rate flag as set, so layout_rate_gone is shown
        // instead of the rate panel.
        assertFalse(ratePanelShown());
    }
}
