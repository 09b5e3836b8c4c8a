/*
 * Builds the About screen: a title, a version line taken from AppConstants.sVersionName, and rows
 * that each hand off to something else. Those rows lead to feedback, the website, sharing, the
 * licence page and the privacy page, while the back row closes the screen. Every outside launch
 * sits in a try/catch, so a device with no app for the address only logs the stack trace instead
 * of crashing.
 */
package com.garbevan.cleaner.security.aisecurity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.aisecurity.AppConstants;
import com.garbevan.cleaner.security.aisecurity.R;
import com.garbevan.cleaner.security.aisecurity.dialog.ShareSelectDialog;
import com.garbevan.cleaner.security.aisecurity.util.FeedbackHelper;
import com.garbevan.cleaner.security.aisecurity.util.ShareUtil;
import com.garbevan.cleaner.security.aisecurity.struct.ShareSelectType;

public class AboutActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView titleView = (TextView) findViewById(R.id.top_layout_title);
        String title = getResources().getString(R.string.str_about);
        titleView.setText(title);

        LinearLayout backBtn = (LinearLayout) findViewById(R.id.top_layout_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView versionText = (TextView) findViewById(R.id.textView3);
        String versionTitle = getResources().getString(R.string.str_version);
        // If sVersionName was never set, this shows the label followed by a lone space.
        versionTitle += " " + AppConstants.sVersionName;
        versionText.setText(versionTitle);

        // Despite the layout id, this row calls FeedbackHelper.sendCooperation rather than opening
        // a rating page.
        LinearLayout rateBtn = (LinearLayout) findViewById(R.id.layout_about_rate);
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackHelper.sendCooperation(AboutActivity.this);
            }
        });

        LinearLayout webBtn = (LinearLayout) findViewById(R.id.layout_about_web);
        webBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_VIEW on a web address goes to whatever browser handles it; if there
                    // is none, startActivity throws and the catch below absorbs it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(AppConstants.URL_Website));
                    AboutActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LinearLayout shareBtn = (LinearLayout) findViewById(R.id.layout_about_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Dialog dialog = new ShareSelectDialog(AboutActivity.this, ShareSelectType.TYPE_FRIEND);

                    // A dialog cannot be shown on a finishing activity, so in that case the share
                    // goes through ShareUtil.systemShare instead.
                    if (!isFinishing()) {
                        dialog.show();
                    } else {
                        ShareUtil.systemShare(AboutActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView eulaBtn = (TextView) findViewById(R.id.text_about_eula);
        // setFlags replaces the whole flag set, which clears anti-aliasing, so the next line turns
        // it back on; the privacy link below does the same.
        eulaBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        eulaBtn.getPaint().setAntiAlias(true);
        eulaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // This address is written out here rather than taken from
                    // AppConstants.URL_EULA, so changing DOMAIN does not move it.
                    AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://appsite.example/post/end-user-license-agreement")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView securityPolicyBtn = (TextView) findViewById(R.id.text_about_security);
        securityPolicyBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        securityPolicyBtn.getPaint().setAntiAlias(true);
        securityPolicyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // URL_PrivacyPolicy is currently just the site root, DOMAIN plus a slash.
                    AboutActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.URL_PrivacyPolicy)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
