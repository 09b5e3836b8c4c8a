/*
 * Tests LanguageActivity and LocaleHelper under a device configured as ja-rJP. pick builds the
 * activity, clicks one language row and checks four effects: the stored "LANGUAGE_SELECTED" index,
 * the flag on that row, the "NOTIFICATION_STYLE_CHANGE" broadcast, and a MainActivity restart in a
 * fresh task. It then returns the applied locale, and homeTitle builds MainActivity to show text
 * in that language. auto feeds LocaleHelper.switchLanguage a recorded device-locale string and
 * returns the application's resulting locale.
 */
package com.garbevan.cleaner.security.setting.activity;

import static com.garbevan.cleaner.security.Fixtures.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.localeutil.LocaleHelper;
import com.garbevan.cleaner.security.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** J31: picking a language stores it, applies its locale (LocaleHelper) and restarts the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class LanguageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A row counts as selected only when its pageIcon background was inflated from icon_root_flag;
     * a missing or different background gives false.
     */
    private boolean flagged(ListView list, int position) {
        Drawable flag = list.getAdapter().getView(position, null, list).findViewById(R.id.pageIcon).getBackground();
        return flag != null && shadowOf(flag).getCreatedFromResId() == R.drawable.icon_root_flag;
    }

    private Locale pick(int position) {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.languageListView);
        // Broadcasts sent while building the activity are cleared, so index 0 afterwards is the
        // one sent by the click.
        shadowOf(app).clearBroadcastIntents();
        shadowOf(list).performItemClick(position);
        assertEquals(position, AppHelper.getPreferences(app, "LANGUAGE_SELECTED", -1));
        assertTrue(flagged(list, position));
        assertEquals("NOTIFICATION_STYLE_CHANGE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK | CLEAR_TASK, so any extra flag also fails.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // Read from the activity's own resources, which carry the locale the click applied.
        return activity.getResources().getConfiguration().locale;
    }

    /** The home screen's status title, as the restarted app shows it on a first run. */
    private String homeTitle() {
        return text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.main_status_title);
    }

    @Test
    public void pickingLanguageAppliesItAndRestarts() {
        // Index 3 is stored first, so the list must open with row 3 flagged, row 0 unflagged and
        // German applied.
        AppHelper.setPreferences(app, "LANGUAGE_SELECTED", 3);
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.languageListView);
        assertEquals(20, list.getAdapter().getCount());
        assertTrue(flagged(list, 3));
        assertFalse(flagged(list, 0));
        assertEquals(Locale.GERMANY, activity.getResources().getConfiguration().locale);

        assertEquals(Locale.FRENCH, pick(6));
        assertEquals("L'appareil est peut-être à risque", homeTitle());
        // Row 7 yields the locale with code "in", and the home title then appears in Indonesian.
        assertEquals(new Locale("in"), pick(7));
        assertEquals("Perangkat mungkin berisiko", homeTitle());
        // Auto detect takes the device locale and records it.
        assertEquals(new Locale("ja", "JP"), pick(0));
        // The device locale is recorded in language_COUNTRY form, here ja_JP from the ja-rJP
        // qualifier.
        assertEquals("ja_JP", AppHelper.getPreferences(app, "LANGUAGE_DEFAULT", ""));
    }

    /**
     * IS_FIRST_SET_LANGUAGE is set false so that switchLanguage works from the recorded
     * LANGUAGE_DEFAULT. The result is read from the application's configuration, not an
     * activity's.
     */
    private Locale auto(String recorded) {
        AppHelper.setPreferences(app, "IS_FIRST_SET_LANGUAGE", false);
        AppHelper.setPreferences(app, "LANGUAGE_DEFAULT", recorded);
        LocaleHelper.switchLanguage(app);
        return app.getResources().getConfiguration().locale;
    }

    /** After the first run, auto detect maps the recorded device locale to a supported one. */
    @Test
    public void recordedLocaleMapsToSupportedOne() {
        // The cases pin the mapping. de_AT and fr_ keep only the language. zh_HK goes to zh_TW and
        // zh_SG to zh_CN. pt_BR is kept, while pt_PT has no match and falls back to the device's
        // ja_JP.
        Locale device = new Locale("ja", "JP");
        assertEquals(device, auto("ja_JP"));
        assertEquals(new Locale("de"), auto("de_AT"));
        assertEquals(new Locale("fr"), auto("fr_"));
        assertEquals(new Locale("zh", "TW"), auto("zh_HK"));
        assertEquals(new Locale("zh", "CN"), auto("zh_SG"));
        assertEquals(new Locale("pt", "BR"), auto("pt_BR"));
        assertEquals(device, auto("pt_PT"));
    }
}
