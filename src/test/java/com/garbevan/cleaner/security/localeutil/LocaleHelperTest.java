package com.garbevan.cleaner.security.localeutil;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garbevan.cleaner.security.aisecurity.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** J31: auto detect after the first run maps the device locale it recorded to a supported one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class LocaleHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Locale autoLocale(String recorded) {
        AppHelper.setPreferences(app, "IS_FIRST_SET_LANGUAGE", false);
        AppHelper.setPreferences(app, "LANGUAGE_DEFAULT", recorded);
        LocaleHelper.isSwitchLanguage(app);
        return app.getResources().getConfiguration().locale;
    }

    @Test
    public void recordedLocaleMapsToSupportedOne() {
        Locale device = new Locale("ja", "JP");
        assertEquals(device, autoLocale("ja_JP"));
        assertEquals(new Locale("de"), autoLocale("de_AT"));
        assertEquals(new Locale("in"), autoLocale("in_ID"));
        assertEquals(new Locale("zh", "TW"), autoLocale("zh_HK"));
        assertEquals(new Locale("zh", "CN"), autoLocale("zh_SG"));
        assertEquals(new Locale("pt", "BR"), autoLocale("pt_BR"));
        assertEquals(device, autoLocale("pt_PT"));
        assertEquals(device, autoLocale("zh_"));
        assertEquals(new Locale("fr"), autoLocale("fr_"));
    }
}
