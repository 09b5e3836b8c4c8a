/*
 * A settings screen for the notification panel. It shows the stored panel style and has two
 * switches: one controls whether NotificationService runs, the other flips the
 * NOTIFICATION_WIFI_IS_OPEN flag. Each switch reads its preference on every tap, writes the
 * inverse and then updates its icon, so the stored value, not the icon, decides the next toggle.
 * Choosing a style opens NotificationDialogActivity for a result. When it returns,
 * onActivityResult reads the style again, refreshes the label and, if the panel is on, sends a
 * NOTIFICATION_STYLE_CHANGE broadcast.
 */
package com.garbevan.cleaner.security.setting.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.notification.service.NotificationService;

public class NotificationActivity extends BaseActivity {

    /**
     * Assigned in onCreate and written again in onActivityResult, which relies on onCreate having
     * run first.
     */
    private TextView statusView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 44 is the request code used to launch the style picker, and other codes are ignored.
        // resultCode is not checked, so the label is refreshed however the picker closed.
        if(requestCode == 44)
        {
            // Any stored value other than NOTIFICATION_STYLE_DARK, including the default used when
            // the key is missing, shows as light.
            if(AppHelper.getPreferences(this, "NOTIFICATION_STYLE", "NOTIFICATION_STYLE_LIGHT").equals("NOTIFICATION_STYLE_DARK"))
            {
                statusView.setText(getResources().getString(R.string.dark));
            }
            else{
                statusView.setText(getResources().getString(R.string.light));
            }

            // The broadcast is sent only while the panel is enabled. The default of true means a
            // switch that was never set counts as on.
            if(AppHelper.getPreferences(NotificationActivity.this, "NOTIFICATION_IS_OPEN", true)){
                 // send broadcast
                Intent intent = new Intent();
                intent.setAction("NOTIFICATION_STYLE_CHANGE");
                sendBroadcast(intent);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        TextView txtTitle = (TextView)findViewById(R.id.txt_title);
        statusView = (TextView)findViewById(R.id.txt_status);
        txtTitle.setText(getResources().getString(R.string.notification_panel_title));

        LinearLayout back = (LinearLayout) findViewById(R.id.layout_back);
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });


        // This style-to-label mapping repeats the one in onActivityResult, and both must change
        // together if the stored values change.
        if(AppHelper.getPreferences(this, "NOTIFICATION_STYLE", "NOTIFICATION_STYLE_LIGHT").equals("NOTIFICATION_STYLE_DARK"))
        {
            statusView.setText(getResources().getString(R.string.dark));
        }
        else{
            statusView.setText(getResources().getString(R.string.light));
        }


        LinearLayout styleLayout = (LinearLayout) findViewById(R.id.layout_unclock_style);
        final LinearLayout layout = (LinearLayout) findViewById(R.id.layout_hidden);
        final ImageView layoutView = (ImageView) findViewById(R.id.img_hidden);
        // The two switches have different defaults: the panel counts as on and the Wi-Fi flag as
        // off until first set.
        if(AppHelper.getPreferences(this, "NOTIFICATION_IS_OPEN", true)){
            layoutView.setImageResource(R.drawable.ic_switch_open);
        }else{
            layoutView.setImageResource(R.drawable.ic_switch);
        }

        final LinearLayout wifiLayout = (LinearLayout) findViewById(R.id.layout_wifi);
        final ImageView wifiView = (ImageView) findViewById(R.id.imge_wifi);
        if(AppHelper.getPreferences(this, "NOTIFICATION_WIFI_IS_OPEN", false)){
            wifiView.setImageResource(R.drawable.ic_switch_open);
        }else{
            wifiView.setImageResource(R.drawable.ic_switch);
        }


        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The switch is disabled for the duration of this handler and enabled again at its
                // end.
                layout.setClickable(false);

                final Intent intent = new Intent(NotificationActivity.this, NotificationService.class);

                // The current state is read, its inverse is written, and then the icon and the
                // service are brought into line with the new value.
                if(AppHelper.getPreferences(NotificationActivity.this, "NOTIFICATION_IS_OPEN", true)){
                    AppHelper.setPreferences(NotificationActivity.this, "NOTIFICATION_IS_OPEN", false);
                    layoutView.setImageResource(R.drawable.ic_switch);

                    //notify cancel
                    stopService(intent);
                }else{
                    AppHelper.setPreferences(NotificationActivity.this, "NOTIFICATION_IS_OPEN", true);

                    layoutView.setImageResource(R.drawable.ic_switch_open);

                    //start
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }

                layout.setClickable(true);

            }
        });

        wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiLayout.setClickable(false);
                // Only the preference and the icon change here. No service is started or stopped
                // for this flag.
                if(AppHelper.getPreferences(NotificationActivity.this, "NOTIFICATION_WIFI_IS_OPEN", false)){
                    AppHelper.setPreferences(NotificationActivity.this, "NOTIFICATION_WIFI_IS_OPEN", false);
                    wifiView.setImageResource(R.drawable.ic_switch);

                }else{
                    AppHelper.setPreferences(NotificationActivity.this, "NOTIFICATION_WIFI_IS_OPEN", true);
                    wifiView.setImageResource(R.drawable.ic_switch_open);

                }
                wifiLayout.setClickable(true);
            }
        });

        styleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationActivity.this, NotificationDialogActivity.class);
                // The request code 44 must match the check in onActivityResult, or the label is
                // never refreshed.
                startActivityForResult(intent, 44);
            }
        });

    }
}
