/*
 * Walks the 17 rows of SetsActivity's settings list by position, clicking each through the
 * ListView shadow's performItemClick. Five switch rows are checked against their preference keys
 * and toggle icons, and four rows must start a given activity. The remaining rows open the store
 * page, show a toast and pin shortcuts.
 */
package com.garbevan.cleaner.security.setting.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.ListView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.AboutActivity;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;
import com.garbevan.cleaner.security.clean.activity.CleanScanActivity;
import com.garbevan.cleaner.security.scan.activity.IgnorelistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J29: every row of the settings list. */
@RunWith(RobolectricTestRunner.class)
public class SetsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so the icon
     * shows the state after the last click.
     */
    private int switchIcon(ListView list, int position) {
        return shadowOf(list.getAdapter().getView(position, null, list)
                .findViewById(R.id.setting_switch_icon).getBackground()).getCreatedFromResId();
    }

    @Test
    public void rowsFlipSwitchesOpenScreensAndPinShortcuts() {
        SetsActivity activity = Robolectric.buildActivity(SetsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(17, list.getAdapter().getCount());

        // keys[i] is the preference flipped by the row at switches[i]. All five start on, so one
        // click must turn each one off.
        String[] keys = {"SETTING_REAL_TIME_PROTECTION", "SETTING_AUTO_CLEAN_SWITCH",
                "SETTING_BROWER_HISTORY", "SETTING_SEARCH_HISTORY", "SETTING_CLIPBOARD"};
        int[] switches = {1, 4, 9, 10, 11};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(R.drawable.toggle_btn_on, switchIcon(list, switches[i]));
            shadowOf(list).performItemClick(switches[i]);
            assertFalse(keys[i], AppHelper.getPreferences(app, keys[i], true));
            assertEquals(R.drawable.toggle_btn_off, switchIcon(list, switches[i]));
        }
        // A second click on row 1 turns it back on, showing that the rows toggle rather than only
        // clear.
        shadowOf(list).performItemClick(1);
        assertEquals(R.drawable.toggle_btn_on, switchIcon(list, 1));

        int[] rows = {2, 13, 14, 16};
        Class<?>[] screens = {IgnorelistActivity.class, NotificationActivity.class, LanguageActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            shadowOf(list).performItemClick(rows[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // No store app: the store page opens in the browser.
        shadowOf(list).performItemClick(15);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected address is built from getPackageName, so it follows whatever application id
        // the test build uses.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());

        shadowOf(list).performItemClick(6);
        // Row 6's toast text must equal the row's own adapter item.
        assertEquals(list.getAdapter().getItem(6), ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(7);
        // Row 7 pins two shortcuts, the Boost one first and the CleanScan one second.
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(BoostActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        assertEquals(CleanScanActivity.class.getName(), pinned.get(1).getIntent().getComponent().getClassName());
    }
}
