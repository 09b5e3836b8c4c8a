/*
 * Builds the feature wall and presses each tile. Three tiles must each start their matching
 * screen, paired by index across two parallel arrays. The app protect and browser tiles start
 * nothing, and the close button finishes the wall.
 */
package com.garbevan.cleaner.security.aisecurity.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;
import com.garbevan.cleaner.security.deepclean.activity.DeepCleanActivity;
import com.garbevan.cleaner.security.wifiscan.activity.WifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J37: the feature wall (declared; nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class ShowWallActivityTest {

    @Test
    public void tilesOpenScreensAndCloseFinishes() {
        ShowWallActivity wall = Robolectric.buildActivity(ShowWallActivity.class).setup().get();
        // tiles[i] must open screens[i]; keep both arrays the same length and order.
        int[] tiles = {R.id.item_boost_phone_layout, R.id.item_clean_flow_layout, R.id.item_fast_wifi_layout};
        Class<?>[] screens = {BoostActivity.class, DeepCleanActivity.class, WifiActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            wall.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
        }
        wall.findViewById(R.id.item_app_protect).performClick();
        wall.findViewById(R.id.item_browser_layout).performClick();
        // Each getNextStartedActivity call in the loop consumed its intent, so null here means
        // neither of the two clicks just made started anything.
        assertNull(shadowOf(wall).getNextStartedActivity());
        wall.findViewById(R.id.close_button).performClick();
        assertTrue(wall.isFinishing());
    }
}
