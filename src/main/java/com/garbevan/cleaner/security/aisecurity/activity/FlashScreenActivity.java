/*
 * Acts as the entry screen. It applies the saved language and starts the notification service when
 * that is enabled. It then either forwards straight to MainActivity or, on the first run, waits
 * for the start button. Only that button clears the first-run flag, and it also adds a boost
 * shortcut before moving on. On the first run, the terms and privacy links open in a browser.
 */
package com.garbevan.cleaner.security.aisecurity.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;
import com.garbevan.cleaner.security.localeutil.LocaleHelper;
import com.garbevan.cleaner.security.localeutil.ShortcutCreator;
import com.garbevan.cleaner.security.main.activity.MainActivity;
import com.garbevan.cleaner.security.notification.service.NotificationService;

public class FlashScreenActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever locale it sets is in effect when the layout is
        // inflated.
        LocaleHelper.switchLanguage(this);
        setContentView(R.layout.activity_flash_screen);
        startNotificationService();

        // Defaults to true, so a fresh install shows the welcome layout. Returning users pass
        // straight through without any view being touched.
        boolean isFirst = AppHelper.getPreferences(FlashScreenActivity.this, "SETTING_IS_FIRST", true);
        if (!isFirst) {
            Intent intent = new Intent(FlashScreenActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            Button startButton = (Button) findViewById(R.id.btn_start);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is written before navigating, so later launches skip this page. The
                    // shortcut is therefore created only on this first pass.
                    AppHelper.setPreferences(FlashScreenActivity.this, "SETTING_IS_FIRST", false);
                    createBoostShortcut();
                    Intent intent = new Intent(FlashScreenActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            TextView terms = (TextView) findViewById(R.id.terms_use);
            // setFlags replaces all paint flags with underline alone, which is why anti-aliasing
            // is switched back on in the next line.
            terms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            terms.getPaint().setAntiAlias(true);
            terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startActivity throws when no app can handle the view intent. The error is
                    // only logged, and the page stays open.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/post/619331080032600064/end-user-license-agreement-super-antivirus-2020"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            TextView privacy = (TextView) findViewById(R.id.privacy_policy);
            privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            privacy.getPaint().setAntiAlias(true);
            privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example/"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void startNotificationService() {
        // Defaults to true, so the service starts unless the preference has been set to false.
        boolean isNotification = AppHelper.getPreferences(FlashScreenActivity.this, "NOTIFICATION_IS_OPEN", true);
        if (isNotification) {
            Intent intent = new Intent(FlashScreenActivity.this, NotificationService.class);
            // From API 26, a service started this way must be launched with
            // startForegroundService, which requires it to call startForeground soon after. Older
            // versions use plain startService.
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    private void createBoostShortcut() {
        new ShortcutCreator().createShortcut(getApplicationContext(),
                new Intent(FlashScreenActivity.this, BoostActivity.class),
                getResources().getString(R.string.shortcut_boost_name),
                R.drawable.fast_battery_shortcut_icon);
    }
}
