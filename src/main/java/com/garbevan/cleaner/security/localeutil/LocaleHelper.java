/*
 * Chooses the app's locale from stored preferences and applies it to a Context's resources.
 * switchLanguage reads LANGUAGE_SELECTED: 0 defers to savedLocale, and 1 to 19 pick fixed locales.
 * savedLocale records the device locale code on its first call and later maps the stored code
 * through buildLocale, which accepts only a fixed set of languages. restartApp sends a broadcast
 * and relaunches a given activity in a fresh task.
 */
package com.garbevan.cleaner.security.localeutil;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.garbevan.cleaner.security.aisecurity.util.AppHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocaleHelper {
    /**
     * On the first call it stores false under IS_FIRST_SET_LANGUAGE and the device code under
     * LANGUAGE_DEFAULT, and returns the device locale. Later calls return the device locale when
     * the stored code equals the current one. Otherwise they rebuild a Locale from the stored
     * code: stored "de_DE" with device "en_US" gives buildLocale("de", "DE"), which yields
     * Locale("de").
     */
    private static Locale savedLocale(Context context) {
        Locale locale = Locale.getDefault();
        boolean isFirst = AppHelper.getPreferences(context, "IS_FIRST_SET_LANGUAGE", true);
        String currentLocaleCode = currentLocaleCode();
        if (isFirst) {
            AppHelper.setPreferences(context, "IS_FIRST_SET_LANGUAGE", false);
            setDefaultLanguage(context);
        } else {
            String defaultLanguage = AppHelper.getPreferences(context, "LANGUAGE_DEFAULT", "en");
            if (defaultLanguage.equals(currentLocaleCode)) {
                return locale;
            }
            // split drops trailing empty strings, so a code stored with no country, such as "en_",
            // gives one part and goes to buildLocale(language, ""). A split with no parts falls
            // through to the device locale.
            String[] split = defaultLanguage.split("_");
            if (split.length == 2) {
                return buildLocale(split[0], split[1]);
            }
            if (split.length == 1) {
                return buildLocale(split[0], "");
            }
        }
        return locale;
    }

    /**
     * A language in the list maps to a language-only Locale, dropping any country. Otherwise a
     * country is required: "zh" with HK or TW gives zh_TW, "zh" with any other country gives
     * zh_CN, and "pt" with BR gives pt_BR. Everything else, including "zh" with no country,
     * returns the device locale.
     */
    private static Locale buildLocale(String language, String country) {
        List languageList = Arrays.asList("en", "ar", "de", "el", "es", "fr", "in", "it", "ja", "ko", "pl", "ru", "th", "tr", "uk", "vi");
        ArrayList supportedLanguages = new ArrayList(languageList);
        Locale locale = Locale.getDefault();
        if (language != null && language.length() > 0) {
            for (int i = 0; i < supportedLanguages.size(); i++) {
                if (language.equals(supportedLanguages.get(i))) {
                    return new Locale(language);
                }
            }
            if (country != null && country.length() > 0) {
                if (language.equals("zh")) {
                    if (country.equals("HK") || country.equals("TW")) {
                        return new Locale(language, "TW");
                    }
                    return new Locale(language, "CN");
                } else if (language.equals("pt") && country.equals("BR")) {
                    return new Locale(language, country);
                }
            }
        }
        return locale;
    }

    /**
     * Any LANGUAGE_SELECTED value outside 0 to 19 keeps the device locale. The configuration is
     * updated only when its locale differs from the chosen one, and any exception is printed and
     * not rethrown.
     */
    public static void switchLanguage(Context context) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Locale locale = Locale.getDefault();
            switch (AppHelper.getPreferences(context, "LANGUAGE_SELECTED", 0)) {
                case 0:
                    locale = savedLocale(context);
                    break;
                case 1:
                    locale = Locale.ENGLISH;
                    break;
                case 2:
                    locale = new Locale("ar");
                    break;
                case 3:
                    locale = Locale.GERMANY;
                    break;
                case 4:
                    locale = new Locale("el");
                    break;
                case 5:
                    locale = new Locale("es");
                    break;
                case 6:
                    locale = Locale.FRENCH;
                    break;
                case 7:
                    locale = new Locale("in");
                    break;
                case 8:
                    locale = Locale.ITALIAN;
                    break;
                case 9:
                    locale = Locale.JAPANESE;
                    break;
                case 10:
                    locale = Locale.KOREAN;
                    break;
                case 11:
                    locale = new Locale("pl");
                    break;
                case 12:
                    locale = new Locale("pt", "BR");
                    break;
                case 13:
                    locale = new Locale("ru");
                    break;
                case 14:
                    locale = new Locale("th");
                    break;
                case 15:
                    locale = new Locale("tr");
                    break;
                case 16:
                    locale = new Locale("uk");
                    break;
                case 17:
                    locale = new Locale("vi");
                    break;
                case 18:
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case 19:
                    locale = Locale.TRADITIONAL_CHINESE;
                    break;
            }
            if (!configuration.locale.equals(locale)) {
                configuration.locale = locale;
                resources.updateConfiguration(configuration, displayMetrics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a NOTIFICATION_STYLE_CHANGE broadcast first, then starts cls with NEW_TASK and
     * CLEAR_TASK. This clears the task's existing activities so cls starts alone, and NEW_TASK
     * also lets a non-activity Context start it.
     */
    public static void restartApp(Context context, Class<?> cls) {
        Intent intent = new Intent();
        intent.setAction("NOTIFICATION_STYLE_CHANGE");
        context.sendBroadcast(intent);
        Intent intent2 = new Intent(context, cls);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent2);
    }

    /**
     * Stores the current default locale code, for example "en_US", which savedLocale later
     * compares against.
     */
    public static void setDefaultLanguage(Context context) {
        AppHelper.setPreferences(context, "LANGUAGE_DEFAULT", currentLocaleCode());
    }

    /**
     * Joins language and country with one underscore, giving "en_US", or "en_" when the locale has
     * no country.
     */
    private static String currentLocaleCode() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
