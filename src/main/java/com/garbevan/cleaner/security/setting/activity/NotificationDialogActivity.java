/*
 * A dialog-style activity that offers light and dark notification styles as two radio buttons and
 * checks the one stored under NOTIFICATION_STYLE. A tap saves the chosen value and closes the
 * activity. The caller learns the choice only by reading the preference again after this activity
 * finishes, as NotificationActivity does.
 */
package com.garbevan.cleaner.security.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;

public class NotificationDialogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting a window feature here is still allowed, because no content view has been set
        // yet.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_notification_style_dialog);

        final RadioButton lightRadioButton = (RadioButton) findViewById(R.id.radiButton_light);
        final RadioButton darkRadioButton = (RadioButton) findViewById(R.id.radiButton_dark);

        // Any value other than the dark one, including a missing value, checks the light button.
        if(AppHelper.getPreferences(this, "NOTIFICATION_STYLE", "NOTIFICATION_STYLE_LIGHT").equals("NOTIFICATION_STYLE_DARK"))
        {
            darkRadioButton.setChecked(true);
        }
        else{
            lightRadioButton.setChecked(true);
        }

        lightRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the other button, saves the light value and then finishes without calling
                // setResult. The caller therefore receives RESULT_CANCELED.
                darkRadioButton.setChecked(false);

                AppHelper.setPreferences(NotificationDialogActivity.this, "NOTIFICATION_STYLE", "NOTIFICATION_STYLE_LIGHT");

                finish();

            }
        });

        darkRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the light handler: it clears the light button, saves the dark value and
                // finishes.
                lightRadioButton.setChecked(false);

                AppHelper.setPreferences(NotificationDialogActivity.this, "NOTIFICATION_STYLE", "NOTIFICATION_STYLE_DARK");

                finish();
            }
        });
    }
}
