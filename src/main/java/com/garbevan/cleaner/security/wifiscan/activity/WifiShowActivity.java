/*
 * Shows a Wi-Fi name and speed passed in as intent extras, with panels that open boost, deep clean
 * and the full Wi-Fi analysis. The text is filled in onResume from the current intent, and
 * onNewIntent replaces that intent so that a repeat launch shows the new values.
 */
package com.garbevan.cleaner.security.wifiscan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;
import com.garbevan.cleaner.security.deepclean.activity.DeepCleanActivity;

public class WifiShowActivity extends BaseActivity {
	private TextView nameText;
	private TextView speedText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_show);
		
		ImageView close = (ImageView) findViewById(R.id.wifi_show_close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WifiShowActivity.this.finish();
			}
		});
		nameText = (TextView) findViewById(R.id.wifi_show_name);
		speedText = (TextView) findViewById(R.id.wifi_show_speed);
		LinearLayout layout = (LinearLayout) findViewById(R.id.wifi_show_content);
		LinearLayout boosterPanel = (LinearLayout) findViewById(R.id.wifi_show_booster_panel);
		LinearLayout junkPanel = (LinearLayout) findViewById(R.id.wifi_show_junk_panel);
		LinearLayout analysisPanel = (LinearLayout) findViewById(R.id.wifi_show_analysis_panel);
		// Each panel starts its screen on top of this one without finishing it.
		boosterPanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WifiShowActivity.this, BoostActivity.class);
				startActivity(intent);
				
			}
		});
		junkPanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WifiShowActivity.this, DeepCleanActivity.class);
				startActivity(intent);
				
			}
		});
		analysisPanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WifiShowActivity.this, WifiActivity.class);
				startActivity(intent);
				
			}
		});
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the first intent and onResume would
		// show its extras again.
		setIntent(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// getExtras returns null when no extras were sent. The exception that follows lands in
			// the catch, which shows the same fallback text used for missing keys.
			Bundle bundle = getIntent().getExtras();
			nameText.setText(bundle.getString("wifiName", "Unknown"));
			speedText.setText(bundle.getString("wifiSpeed", "12Kbps"));
		} catch (Exception e) {
			nameText.setText("Unknown");
			speedText.setText("12Kbps");
		}
	}
}
