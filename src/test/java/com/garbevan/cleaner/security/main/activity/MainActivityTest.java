/*
 * Checks the home screen. The status card is driven by the black-record table, its ignore list,
 * the SUSPICIOUS_COUT preference and the SETTING_IS_FIRST_SCAN flag, and its entry view opens
 * either the scan or the danger screen. The tiles and drawer rows each start their screen, and the
 * Rate row opens the store page and starts RateService. All three permissions are requested
 * together when any one is missing. Helpers read drawable resource ids, pop the next started
 * activity, push frames through the drawer animation and check the four parts of the card at once.
 */
package com.garbevan.cleaner.security.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.service.RateService;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.appmanager.activity.AppManagerActivity;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;
import com.garbevan.cleaner.security.clean.activity.CleanScanActivity;
import com.garbevan.cleaner.security.deepclean.activity.DeepCleanActivity;
import com.garbevan.cleaner.security.fullscan.activity.FullScanActivity;
import com.garbevan.cleaner.security.gameboost.activity.GameBoostActivity;
import com.garbevan.cleaner.security.scan.activity.DangerActivity;
import com.garbevan.cleaner.security.scan.activity.ScanVirusActivity;
import com.garbevan.cleaner.security.setting.activity.SetsActivity;
import com.garbevan.cleaner.security.wifiscan.activity.WifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** J03: the home screen's status card, tiles, drawer and permission request. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order matters: the permission request is compared against this array element by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Compares drawables by the resource id they were inflated from, as the shadow records it.
     */
    private static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so successive calls walk the started
     * activities in order.
     */
    private static String nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Robolectric lays the window out but never draws it; the drawer slides as it is drawn. */
    private static void drawFrames(Activity a) {
        // The decor view already has its laid-out size, so the bitmap matches the window.
        View decor = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 15 steps of 50 ms give 750 ms of looper time, and each step draws once so the drawer's
        // slide advances.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    /**
     * The icon and panel are checked by resource id, the title by string resource and the summary
     * by its exact text.
     */
    private void assertStatus(MainActivity a, int icon, int title, String summary, int background) {
        assertEquals(icon, resId(a.findViewById(R.id.main_status_icon).getBackground()));
        assertEquals(app.getString(title), ((TextView) a.findViewById(R.id.main_status_title)).getText().toString());
        assertEquals(summary, ((TextView) a.findViewById(R.id.main_status_summary)).getText().toString());
        assertEquals(background, resId(a.findViewById(R.id.main_status_panel).getBackground()));
    }

    /**
     * A minimal scan result marked black, with only the package name set.
     */
    private static VirusScanResult black(String pkg) {
        VirusScanResult r = new VirusScanResult();
        r.packageName = pkg;
        r.safeType = VirusScanResult.SAFE_TYPE_BLACK;
        return r;
    }

    @Test
    public void statusCardFollowsRecordsAndPrefs() {
        // Before any scan the card shows the risk state with the first-scan prompt.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        assertStatus(a, R.drawable.main_status_icon_warning, R.string.main_status_risk,
                app.getString(R.string.main_status_first_scan), R.drawable.main_status_bg_warning);
        // With nothing found, the entry opens ScanVirusActivity.
        a.findViewById(R.id.main_result_entry).performClick();
        assertEquals(ScanVirusActivity.class.getName(), nextStarted(a));

        // Two unresolved black records (c is ignored, d is white) plus 3 suspicious.
        RecordDatabase db = RecordDatabase.getInstance();
        db.recordAndIgnoreRecord.insertRecord(black("a"));
        db.recordAndIgnoreRecord.insertRecord(black("b"));
        db.recordAndIgnoreRecord.addIgnore(black("c"));
        db.recordAndIgnoreRecord.insertRecord(black("c"));
        VirusScanResult white = black("d");
        white.safeType = VirusScanResult.SAFE_TYPE_WHITE;
        db.recordAndIgnoreRecord.insertRecord(white);
        // The key is spelled as the app reads it; the 3 suspicious items plus 2 black records give
        // the "5" in the summary.
        AppHelper.setPreferences(a, "SUSPICIOUS_COUT", 3);
        // Pausing and resuming makes the card read the records and preferences again.
        controller.pause().resume();
        assertStatus(a, R.drawable.main_status_icon_warning, R.string.main_status_danger,
                app.getString(R.string.main_status_issues, "5"), R.drawable.main_status_bg_danger);
        a.findViewById(R.id.main_result_entry).performClick();
        assertEquals(DangerActivity.class.getName(), nextStarted(a));

        // With no black records left, first scan done and 3 suspicious items, the card falls back
        // to risk, but the entry still opens DangerActivity.
        db.recordAndIgnoreRecord.deleteRecord("a");
        db.recordAndIgnoreRecord.deleteRecord("b");
        AppHelper.setPreferences(a, "SETTING_IS_FIRST_SCAN", false);
        controller.pause().resume();
        assertStatus(a, R.drawable.main_status_icon_warning, R.string.main_status_risk,
                app.getString(R.string.main_status_issues, "3"), R.drawable.main_status_bg_warning);
        a.findViewById(R.id.main_result_entry).performClick();
        assertEquals(DangerActivity.class.getName(), nextStarted(a));

        // With no records and no suspicious items the card turns safe.
        AppHelper.setPreferences(a, "SUSPICIOUS_COUT", 0);
        controller.pause().resume();
        assertStatus(a, R.drawable.main_status_icon_safe, R.string.main_status_safe,
                app.getString(R.string.main_status_safe_summary), R.drawable.main_status_bg_safe);
    }

    @Test
    public void tilesAndDrawerRowsOpenTheirScreens() {
        shadowOf(app).clearStartedServices(); // MyApplication started AppManagerService
        shadowOf(app).grantPermissions(PERMISSIONS); // no permission request among the started intents
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.main_shield).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(ScanVirusActivity.class.getName(), scan.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_NO_ANIMATION exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, scan.getFlags());
        a.findViewById(R.id.main_boost).performClick();
        assertEquals(BoostActivity.class.getName(), nextStarted(a));
        a.findViewById(R.id.main_clean).performClick();
        assertEquals(CleanScanActivity.class.getName(), nextStarted(a));
        a.findViewById(R.id.main_wifi).performClick();
        assertEquals(WifiActivity.class.getName(), nextStarted(a));

        DrawerLayout drawer = a.findViewById(R.id.main_drawer);
        ListView menu = a.findViewById(R.id.main_menu_list);
        // The drawer only counts as open after its slide has been drawn through, hence the frames.
        a.findViewById(R.id.main_menu_btn).performClick();
        drawFrames(a);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The header row does nothing but close the drawer.
        menu.performItemClick(null, 0, 0);
        // Closing also needs drawn frames before isDrawerOpen turns false.
        drawFrames(a);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Null confirms that the header row started no activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Rows 1 to 6 carry these titles in this order; Rate has no matching screen class.
        int[] titles = {R.string.title_app_manager, R.string.title_game_boost, R.string.menu_full_scan,
                R.string.menu_deep_clean, R.string.menu_settings, R.string.menu_rate};
        Class<?>[] screens = {AppManagerActivity.class, GameBoostActivity.class, FullScanActivity.class,
                DeepCleanActivity.class, SetsActivity.class};
        // One extra row for the header at position 0.
        assertEquals(titles.length + 1, menu.getCount());
        for (int i = 1; i <= titles.length; i++) {
            // A fresh row view is built for each position to read its title.
            TextView row = menu.getAdapter().getView(i, null, menu).findViewById(R.id.item_text);
            assertEquals(app.getString(titles[i - 1]), row.getText().toString());
            menu.performItemClick(null, i, i);
            // For Rate (i = 6) there is no screen class; its Intent is checked after the loop.
            if (i <= screens.length)
                assertEquals(screens[i - 1].getName(), nextStarted(a));
        }
        // Rate: the store page and RateService.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the tail of the store link is checked: it must end with this app's package id.
        assertTrue(store.getDataString().endsWith("details?id=" + app.getPackageName()));
        assertEquals(RateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void asksForAllPermissionsOnlyWhenOneIsMissing() {
        // Two of the three are granted, so one is still missing.
        shadowOf(app).grantPermissions(PERMISSIONS[0], PERMISSIONS[1]);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Request code 100 asks for all three permissions, including the two already granted.
        assertEquals(100, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // With all three granted, a new activity requests nothing.
        shadowOf(app).grantPermissions(PERMISSIONS[2]);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(a).getLastRequestedPermission());
    }
}
