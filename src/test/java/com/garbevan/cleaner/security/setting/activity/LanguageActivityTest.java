package com.garbevan.cleaner.security.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** J31: picking a language stores it, applies it and restarts the app. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private boolean flagged(ListView list, int position) {
        Drawable flag = list.getAdapter().getView(position, null, list).findViewById(R.id.pageIcon).getBackground();
        return flag != null && shadowOf(flag).getCreatedFromResId() == R.drawable.icon_root_flag;
    }

    private LanguageActivity pick(int position) {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.languageListView);
        shadowOf(list).performItemClick(position);
        assertEquals(position, AppHelper.gettPreferences(app, "LANGUAGE_SELECTED", -1));
        assertTrue(flagged(list, position));
        assertEquals("NOTIFICATION_STYLE_CHANGE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        return activity;
    }

    @Test
    public void pickingLanguageAppliesItAndRestarts() {
        AppHelper.setPreferences(app, "LANGUAGE_SELECTED", 3);
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.languageListView);
        assertEquals(20, list.getAdapter().getCount());
        assertTrue(flagged(list, 3));
        assertFalse(flagged(list, 0));
        assertEquals(Locale.GERMANY, activity.getResources().getConfiguration().locale);
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.pageTitle);
        assertEquals(activity.getString(R.string.auto_detect), first.getText().toString());

        activity = pick(6);
        assertEquals(Locale.FRENCH, activity.getResources().getConfiguration().locale);
        assertFalse(flagged((ListView) activity.findViewById(R.id.languageListView), 3));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void autoDetectFollowsDeviceLocale() {
        AppHelper.setPreferences(app, "LANGUAGE_SELECTED", 1);
        LanguageActivity activity = pick(0);
        assertEquals(new Locale("ja", "JP"), activity.getResources().getConfiguration().locale);
        assertEquals("ja_JP", AppHelper.gettPreferences(app, "LANGUAGE_DEFAULT", ""));
        assertFalse(AppHelper.gettPreferences(app, "IS_FIRST_SET_LANGUAGE", true));
    }
}
