package com.garbevan.cleaner.security.localeutil;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.ListView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;
import com.garbevan.cleaner.security.clean.activity.CleanScanActivity;
import com.garbevan.cleaner.security.gameboost.activity.GameBoostActivity;
import com.garbevan.cleaner.security.gameboost.activity.GameBoostHomeActivity;
import com.garbevan.cleaner.security.setting.activity.SetsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** J30: the Settings rows and the Game boost button pin their home-screen shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutCreatorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void assertPinned(Map<String, ShortcutInfo> pinned, Class<?> target, int label, int icon) {
        ShortcutInfo s = pinned.get(target.getName());
        assertEquals(app.getString(label), s.getShortLabel().toString());
        assertEquals(icon, s.getIcon().getResId());
        Intent open = s.getIntent();
        assertEquals(target.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());
    }

    @Test
    public void settingsAndGameBoostPinTheirShortcuts() {
        SetsActivity sets = Robolectric.buildActivity(SetsActivity.class).setup().get();
        ListView rows = sets.findViewById(R.id.listView);
        rows.performItemClick(null, 6, 6);
        rows.performItemClick(null, 7, 7);
        GameBoostActivity games = Robolectric.buildActivity(GameBoostActivity.class).setup().get();
        games.findViewById(R.id.game_boost_btn).performClick();

        Map<String, ShortcutInfo> pinned = new HashMap<>();
        for (ShortcutInfo s : app.getSystemService(ShortcutManager.class).getPinnedShortcuts())
            pinned.put(s.getId(), s);
        assertEquals(3, pinned.size());
        assertPinned(pinned, BoostActivity.class, R.string.shortcut_name_boost, R.drawable.shortcut_ic_boost);
        assertPinned(pinned, CleanScanActivity.class, R.string.shortcut_name_clean, R.drawable.shortcut_ic_clean);
        assertPinned(pinned, GameBoostHomeActivity.class, R.string.boost_shortcut_name, R.drawable.boost_shortcut);
    }
}
