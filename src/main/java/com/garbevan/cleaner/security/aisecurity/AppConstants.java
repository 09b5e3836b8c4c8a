/*
 * Holds constants shared across the app: server addresses derived from one base DOMAIN, the two
 * HTTP method codes that ServerRequestTask switches on, notification and message ids, and the key
 * strings used for settings, intents and flags. It also keeps mutable static fields, filled in at
 * run time by code outside this class, that ServerRequestTask sends with every request and
 * AboutActivity shows as the version. Until they are assigned, those fields stay empty strings,
 * zero or null.
 */
package com.garbevan.cleaner.security.aisecurity;

import android.graphics.Bitmap;

public class AppConstants {
    public static final String DOMAIN = "https://appsite.example" ;
    public static final String URL_SCAN = DOMAIN + "/query";
    public static final String URL_UPDATE = DOMAIN + "/update";
    public static final String URL_RATE = DOMAIN + "/rate";
    public static final String URL_FORMS = "https://"+DOMAIN.substring("https://".length()) + "/";
    /**
     * Same address as URL_FORMS.
     */
    public static final String URL_FACEBOOK = URL_FORMS;
    public static final String URL_EULA = DOMAIN +"/";
    public static final String URL_PrivacyPolicy = DOMAIN + "/";
    public static final String URL_GAME_RECOMMEND = DOMAIN + "/";
    /**
     * This one has no trailing slash, unlike the entries above; AboutActivity's website row opens
     * this address.
     */
    public static final String URL_Website = DOMAIN ;

    /**
     * ServerRequestTask sends GET for 0 and POST for 1; any other method value gives a null
     * result.
     */
    public static final int HTTP_METHOD_GET = 0;
    public static final int HTTP_METHOD_POST = 1;

    public static final int NOTIFICATION_ALARM = 0;
    public static final int NOTIFICATION_PHONE_BLOCK = 5;
    public static final int NOTIFICATION_SCAN_SERVICE = 2;
    public static final int NOTIFICATION_HOME_SERVICE = 10;
    public static final int NOTIFICATION_ONGOING = 20;
    public static final int NOTIFICATION_WIFI_SHOW = 21;
    public static final int MSG_FIRST_VISIT_BROWSER = 1001;
    public static final int MSG_SYSTEM_BROWSER = 1002;
    public static final int MSG_CHROME_BROWSER = 1003;


    public static final int RESULT_JUNK_CLEAN =  0;
    public static final int RESULT_DEEP_CLEAN =  1;
    public static final String RESULT_CLEAN = "RESULT_CLEAN";
    /**
     * The key text can differ from the constant name, here and at several entries below; for
     * example, SUSPICIOUS_COUNT holds "SUSPICIOUS_COUT". Use the constant rather than a retyped
     * name wherever the key is read or written.
     */
    public static final String INTENT_FREED_STORAGE = "INTENT_STORAGE_FREED";
    public static final String INTENT_SCAN_COUNT = "INTENT_SCAN_COUNT";


    public static final String CALL_BLOCKING_COUNT = "CALL_BLOCKING_COUNT";

    public static final String SUSPICIOUS_LIST = "SUSPICIOUS LIST";
    public static final String SUSPICIOUS_JUNK_FILES = "Junk Files";
    public static final String SUSPICIOUS_BROWSER_HISTORY = "Browser History Privacy";
    public static final String SUSPICIOUS_SEARCH_HISTORY = "Search History Privacy";
    public static final String SUSPICIOUS_CLIPBOARD = "Clipboard Privacy";

    public static final String EICAR_VIRUS_NAME = "EICAR.TEST.NOT-A-VIRUS";
    public static final String IS_FIRST = "SETTING_IS_FIRST";
    public static final String IS_FIRST_RATE = "IS_FIRST_RATE";
    public static final String IS_FIRST_SCAN_OVER = "IS_FIRST_SCAN";
    public static final String IS_FIRST_VISIT_BROWSER = "IS_FIRST_VISIT_BROWSER";
    public static final String IS_CREATE_GAME_BOOST = "GAME_BOOST_IS_CREATE";

    public static final String IS_CALL_BLOCKING = "IS_CALL_BLOCKING";

    public static final String AUTO_CLEAN = "AUTO_CLEAN";
    public static final String SAFE_BROWSING = "SAFE_BROWSING";
    public static final String RESOLVE_COUNT = "RESOLVE_COUNT";
    public static final String IS_FIRST_FORMS = "IS_FIRST_FORMS";
    public static final String FORMS_CNT = "FORMS_CNT";
    public static final String SUSPICIOUS_COUNT = "SUSPICIOUS_COUT";
    public static final String RATE_CNT = "RATE_CNT";
    public static final String APPLOCK_LOCK = "APPLOCK_LOCK";
    public static final String LOCK_TYPE = "LOCK_TYPE";

    public static final String LANGUAGE_DEFAULT = "LANGUAGE_DEFAULT";
    public static final String LANGUAGE_SELECTED = "LANGUAGE_SELECTED";
    public static final String IS_FIRST_SET_LANGUAGE="IS_FIRST_SET_LANGUAGE";

    public static final String NOTIFICATION_STYLE = "NOTIFICATION_STYLE";
    public static final String NOTIFICATION_STYLE_LIGHT = "NOTIFICATION_STYLE_LIGHT";
    public static final String NOTIFICATION_STYLE_DARK = "NOTIFICATION_STYLE_DARK";
    public static final String NOTIFICATION_IS_OPEN = "NOTIFICATION_IS_OPEN";
    public static final String NOTIFICATION_WIFI_IS_OPEN = "NOTIFICATION_WIFI_IS_OPEN";
    public static final String IS_FIRST_DCLEAN = "IS_FIRST_DCLEAN";
    public static final String DCLEAN_THUM_SIZE = "DCLEAN_THUM_SIZE";
    public static final String DCLEAN_THUM_ISDEL = "DCLEAN_THUM_ISDEL";

    public static final String  ANTI_ANSOMWARE = "ANTI_ANSOMWARE";
    public static final String  SETTING_REAL_TIME_PROTECTION = "SETTING_REAL_TIME_PROTECTION";
    public static final String  SETTING_AUTO_CLEAN_SWITCH = "SETTING_AUTO_CLEAN_SWITCH";
    public static final String  SETTING_BROWER_HISTORY = "SETTING_BROWER_HISTORY";
    public static final String  SETTING_SEARCH_HISTORY = "SETTING_SEARCH_HISTORY";
    public static final String  SETTING_CLIPBOARD = "SETTING_CLIPBOARD";
    /**
     * Its text "SETTING_IS_FIRST_SCAN" is a different key from IS_FIRST_SCAN_OVER, whose text is
     * "IS_FIRST_SCAN".
     */
    public static final String  IS_FIRST_SCAN = "SETTING_IS_FIRST_SCAN";

    public static final String PACKAGE_SIZE_TIME = "PACKAGE_SIZE_TIME";

    /**
     * ServerRequestTask sends this as the "lang" parameter; while it is empty, requests carry an
     * empty language.
     */
    public static String sLanguage = "";

    public static String sPackageName = "";
    /**
     * Sent as "versioncode"; it stays 0 until something assigns it.
     */
    public static int sVersionCode = 0;
    public static String sVersionName = "";
    public static String sApkMd5 = "";
    public static String sCertMd5 = "";
    /**
     * Null until assigned; nothing in this class sets it.
     */
    public static Bitmap sDefaultIcon;


    public static final String[] URL_TEST = {

            "https://media.appsite.example/test.png",
            "https://play.google.com"
    };

    public static final String WIFI_LAST_NAME = "WIFI_LAST_NAME";
    public static final String WIFI_LAST_TIME = "WIFI_LAST_TIME";
}
