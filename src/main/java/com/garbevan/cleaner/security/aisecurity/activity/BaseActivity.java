package com.garbevan.cleaner.security.aisecurity.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garbevan.cleaner.security.localeutil.LocaleHelper;

/**
 * Superclass of every screen: applies the chosen language before the subclass inflates its
 * layout. It sets no content view, so subclasses may still request window features.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.switchLanguage(this);
    }
}
