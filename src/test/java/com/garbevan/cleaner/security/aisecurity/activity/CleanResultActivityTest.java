/*
 * Opens CleanResultActivity with the INTENT_STORAGE_FREED and RESULT_CLEAN extras over a StatFs
 * registered for external storage, then checks the sizes and panels shown and the "clean" report
 * the StandIn server receives. RESULT_CLEAN 0 is the junk result: it shows the freed size, offers
 * the deep clean entry and sends the report. RESULT_CLEAN 1 with nothing freed shows the all-good
 * text and hides that entry. Rating stores IS_FIRST_RATE, which makes later openings show the
 * rateDone panel. The offline test expects no report at all.
 */
package com.garbevan.cleaner.security.aisecurity.activity;

import static com.garbevan.cleaner.security.Fixtures.idleUntil;
import static com.garbevan.cleaner.security.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.StandIn;
import com.garbevan.cleaner.security.aisecurity.AppConstants;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.deepclean.activity.DeepCleanActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

/** J12: the clean result screen, and its "clean" report to the server. */
@RunWith(RobolectricTestRunner.class)
public class CleanResultActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registered before each test, so every opening in it reads the same storage figures.
     */
    @Before
    public void storage() {
        // 1000 blocks of 4096 bytes, 250 of them available
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 250);
    }

    /**
     * setup runs the activity through onCreate, onStart and onResume; each call is a new instance
     * and may send a new report.
     */
    private CleanResultActivity open(long freed, int resultClean) {
        Intent intent = new Intent(app, CleanResultActivity.class)
                .putExtra("INTENT_STORAGE_FREED", freed).putExtra("RESULT_CLEAN", resultClean);
        return Robolectric.buildActivity(CleanResultActivity.class, intent).setup().get();
    }

    @Test
    public void junkResultShowsFreedSizeAndReportsClean() throws Exception {
        CleanResultActivity activity = open(2048, 0);
        // 2048 bytes / 1024 = 2.0, shown in KB.
        assertEquals("2.0", text(activity, R.id.freed_size));
        assertEquals("KB", text(activity, R.id.freed_unit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.freed_text).getVisibility());
        // 250 × 4096 = 1,024,000 bytes, / 1024 = 1000.0 KB; the total 1000 × 4096 = 4,096,000
        // bytes / 1,048,576 = 3.906, shown as 3.9 MB with one decimal.
        assertEquals("1000.0", text(activity, R.id.availableSize));
        assertEquals("KB", text(activity, R.id.availableUnit));
        assertEquals("3.9", text(activity, R.id.totalSize));
        assertEquals("MB", text(activity, R.id.totalUnit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rateResult).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rateDone).getVisibility());

        // the report reaches the server: used space before (plus what was freed) and after
        idleUntil(0, () -> !standIn.server.rates.isEmpty());
        assertEquals(1, standIn.server.rates.size());
        assertEquals("the report goes over https", List.of(), standIn.server.cleartext);
        JSONObject report = standIn.server.rates.get(0);
        assertEquals("clean", report.getString("type"));
        // Used before is (1000 − 250) × 4096 = 3,072,000 plus the 2048 freed, 3,074,048; after is
        // 3,072,000 alone.
        assertEquals(String.valueOf(750 * 4096 + 2048), report.getString("before"));
        assertEquals(String.valueOf(750 * 4096), report.getString("after"));
        assertEquals(app.getPackageName(), report.getString("package"));
        assertEquals(String.valueOf(AppConstants.sVersionCode), report.getString("versioncode"));

        // after a junk clean the deep clean entry is offered
        View howToGo = activity.findViewById(R.id.how_to_go);
        assertEquals(View.VISIBLE, howToGo.getVisibility());
        // The deep clean entry must start DeepCleanActivity and finish this screen.
        howToGo.performClick();
        assertEquals(DeepCleanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // rating opens the store page and turns the rate panel into the share panel next time
        activity = open(2048, 0);
        activity.findViewById(R.id.resultRateGoodText).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // The preference is read with default false, so true proves the tap stored it.
        assertTrue(AppHelper.getPreferences(app, "IS_FIRST_RATE", false));
        // A third opening reads that preference and shows rateDone instead of rateResult.
        assertEquals(View.VISIBLE, open(2048, 0).findViewById(R.id.rateDone).getVisibility());
    }

    @Test
    public void deepCleanResultWithNothingFreedOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network for the whole test.
        shadowOf(cm).setActiveNetworkInfo(null);
        CleanResultActivity activity = open(0, 1);
        // With nothing freed the size view holds the all-good string and the unit is empty.
        assertEquals(app.getString(R.string.result_all_good), text(activity, R.id.freed_size));
        assertEquals("", text(activity, R.id.freed_unit));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.freed_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.how_to_go).getVisibility());
        // The sleep and idle give any report time to arrive, so an empty list means none was sent
        // within that window.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(standIn.server.rates.isEmpty());
    }
}
