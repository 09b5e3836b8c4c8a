/*
 * Drives the phone boost screen under Robolectric against the Memory fixture: each test sets
 * available and total memory, opens BoostActivity, then reads its labels, the progress circle and
 * the rate preferences. The boost helper is the shared sequence: wait for the circle to settle,
 * tap Boost, take the command the screen issued from Memory.awaitBoost, then change the reported
 * memory so the screen has a new reading to compare with the one taken before. RATE_CNT and
 * IS_FIRST_RATE are app preferences that are set directly before each boost whose dialog behaviour
 * is checked.
 */
package com.garbevan.cleaner.security.boost.activity;

import static com.garbevan.cleaner.security.Fixtures.idleUntil;
import static com.garbevan.cleaner.security.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.TextView;

import com.garbevan.cleaner.security.Memory;
import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.MyApplication;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.boost.view.CircleProgress;
import com.garbevan.cleaner.security.deepclean.activity.DeepCleanActivity;
import com.garbevan.cleaner.security.gameboost.activity.GameBoostActivity;
import com.garbevan.cleaner.security.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J15: phone boost. */
@RunWith(RobolectricTestRunner.class)
public class BoostActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps Boost once the circle has settled; memory goes to availAfterMb while the boost runs. */
    private String boost(BoostActivity activity, long availAfterMb, long totalMb) {
        CircleProgress circle = activity.findViewById(R.id.boost_progress_circle);
        // Waits for the circle's animation to end so the tap starts from a settled screen.
        idleUntil(() -> !circle.isAnimating());
        // The current result text is kept so the final wait can tell when the boost has written a
        // new one.
        String before = text(activity, R.id.boost_result_text);
        activity.findViewById(R.id.boost_button).performClick();
        // Blocks until the boost issues its command; the new memory figures are set only after it,
        // as the state the boost leaves behind.
        String command = Memory.awaitBoost();
        Memory.set(availAfterMb, totalMb);
        // The result text changing marks the end of the boost; the command is returned so the
        // caller can check its argument.
        idleUntil(() -> !text(activity, R.id.boost_result_text).equals(before));
        return command;
    }

    @Test
    public void boostRunsTheBinaryAndShowsFreedMemoryAndRateDialog() {
        // 50 MiB free of 200 leaves 150 in use, which the circle shows as 75 percent.
        Memory.set(50, 200);
        // Starting at 2 means this boost raises RATE_CNT to 3, the count at which the rate dialog
        // appears.
        AppHelper.setPreferences(app, "RATE_CNT", 2);
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        assertEquals("Phone Boost", text(activity, R.id.top_bar_title));
        assertEquals("Total: 200M", text(activity, R.id.boost_full_memory_text));
        assertEquals("Available: 50M", text(activity, R.id.boost_memory_text));
        assertEquals(75, ((CircleProgress) activity.findViewById(R.id.boost_progress_circle)).getProgress());

        // 80% of 50 MiB available, in MiB
        assertEquals(MyApplication.sBoostExecutable + " 40", boost(activity, 80, 200).replaceFirst("^\\S+ ", ""));
        // Freed is the rise in available memory, 80 - 50 = 30 MiB, shown with one decimal.
        assertEquals("Freed 30.0MB", text(activity, R.id.boost_result_text));
        assertEquals(3, AppHelper.getPreferences(app, "RATE_CNT", 0));
        // The Available label shows the new 80 MiB only after another second of main-looper time,
        // so the read waits for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Available: 80M", text(activity, R.id.boost_memory_text));

        // RATE_CNT 3: the rate dialog; its "rate now" button opens the store page
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("What do you think about our app?", ((TextView) dialog.findViewById(R.id.rate_title)).getText().toString());
        assertFalse(((TextView) dialog.findViewById(R.id.rate_now_btn)).getText().toString().isEmpty());
        // The view with id later_btn is the one labelled "Rate now", so the button is found by its
        // label.
        TextView rateNow = dialog.findViewById(R.id.later_btn);
        assertEquals("Rate now", rateNow.getText().toString());
        rateNow.performClick();
        assertFalse(dialog.isShowing());
        // Tapping it records that the user has rated, the same state the second test sets to show
        // that no further dialog appears.
        assertTrue(AppHelper.getPreferences(app, "IS_FIRST_RATE", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The opened page is a details page whose id query is this app's package name.
        assertTrue(store.getDataString().endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void lossShowsZeroAndRateDialogOnlyAtCountThreeOfThirtyWhileNotRated() {
        Memory.set(50, 200);
        // From RATE_CNT 3 this boost raises the count to 4, a count at which no dialog is shown.
        AppHelper.setPreferences(app, "RATE_CNT", 3);
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        boost(activity, 45, 200);
        // Available fell from 50 to 45 MiB; a negative change is shown as 0B, not as a loss.
        assertEquals("Freed 0B", text(activity, R.id.boost_result_text));
        // The circle climbs from 75 and its animation ends on the share in use, 155 of 200 MiB.
        CircleProgress circle = activity.findViewById(R.id.boost_progress_circle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> !circle.isAnimating());
        // 155 of 200 is 77.5 percent; the circle holds whole numbers and ends on 77.
        assertEquals(77, circle.getProgress());
        assertEquals(4, AppHelper.getPreferences(app, "RATE_CNT", 0));
        assertNull(ShadowDialog.getLatestDialog());

        // With IS_FIRST_RATE true and memory moved to 5 MiB free, this boost frees 7 - 5 = 2.0 MB
        // and raises the count to 33, still with no dialog.
        AppHelper.setPreferences(app, "RATE_CNT", 32);
        AppHelper.setPreferences(app, "IS_FIRST_RATE", true);
        Memory.set(5, 200);
        boost(activity, 7, 200);
        assertEquals("Freed 2.0MB", text(activity, R.id.boost_result_text));
        assertEquals(33, AppHelper.getPreferences(app, "RATE_CNT", 0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void numExtraAndEntries() {
        Memory.set(50, 200);
        // Without a num extra the screen shows its entries to other screens: deep clean starts its
        // activity, while the boost area returns to MainActivity and finishes.
        BoostActivity fromTile = Robolectric.buildActivity(BoostActivity.class).setup().get();
        assertTrue(fromTile.findViewById(R.id.game_boost).getGlobalVisibleRect(new Rect())); // below the boost button
        fromTile.findViewById(R.id.deep_clean).performClick();
        assertEquals(DeepCleanActivity.class.getName(),
                shadowOf(fromTile).getNextStartedActivity().getComponent().getClassName());
        fromTile.findViewById(R.id.boost_layout).performClick();
        assertTrue(fromTile.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(fromTile).getNextStartedActivity().getComponent().getClassName());

        // "0M" (nothing freed) shows no result
        Intent nothing = new Intent(app, BoostActivity.class).putExtra("num", "0M");
        // A num extra of "0M" means nothing was freed, so the result label stays empty.
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class, nothing).setup().get();
        assertEquals("", text(activity, R.id.boost_result_text));
        // Game boost finishes this screen as it opens GameBoostActivity.
        activity.findViewById(R.id.game_boost).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(GameBoostActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
