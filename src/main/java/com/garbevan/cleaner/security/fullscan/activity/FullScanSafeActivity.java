/*
 * Shows the screen FullScanActivity opens when nothing is left to list. onCreate loads an ad into
 * native_ad_layout, fills the rate and share texts from RateRecord and ShareRecord, shows either
 * the rate panel or the share panel based on a stored preference, and starts the slide_out_top
 * animation on the content. The back and close controls finish the screen; rate calls
 * AppHelper.rateApp and then finishes; share opens a share dialog.
 */
package com.garbevan.cleaner.security.fullscan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.dialog.ShareSelectDialog;
import com.garbevan.cleaner.security.aisecurity.util.AdLoader;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.ShareUtil;
import com.garbevan.cleaner.security.aisecurity.struct.RateRecord;
import com.garbevan.cleaner.security.aisecurity.struct.ShareRecord;
import com.garbevan.cleaner.security.aisecurity.struct.ShareSelectType;

public class FullScanSafeActivity extends BaseActivity {
    /**
     * Loaded once in onCreate and started on the content layout.
     */
    private Animation slideAnimation;

    /**
     * Creates a new AdLoader on each call and asks it to load into native_ad_layout; what appears
     * there depends on AdLoader.
     */
    private void loadAdView() {
        LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_layout);
        AdLoader adLoader = new AdLoader(this);
        adLoader.loadAd(nativeAdContainer);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.drawer_all_safe);
        loadAdView();
        LinearLayout leftbtn = (LinearLayout) findViewById(R.id.back);
        TextView txtClose = (TextView) findViewById(R.id.txt_close);
        TextView rateLabel = (TextView) findViewById(R.id.rate_app);
        TextView rateSubTitle = (TextView) findViewById(R.id.rate_subTitle);
        TextView rateTitle = (TextView) findViewById(R.id.rate_title);
        RateRecord rateRecord = new RateRecord(this);
        rateSubTitle.setText(rateRecord.getRandomText());
        rateTitle.setText(rateRecord.getRandomTitle());
        TextView shareLabel = (TextView) findViewById(R.id.share_app);
        TextView shareTitle = (TextView) findViewById(R.id.share_title);
        TextView shareSubTitle = (TextView) findViewById(R.id.share_subTitle);
        ShareRecord shareRecord = new ShareRecord(this);
        shareTitle.setText(shareRecord.getTitle());
        shareSubTitle.setText(shareRecord.getRandomText());
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.content_layout);
        LinearLayout rateLayout = (LinearLayout) findViewById(R.id.rate_layout);
        LinearLayout freedomLayout = (LinearLayout) findViewById(R.id.share_layout);
        slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        // IS_FIRST_RATE is read with false as its default. When it was never stored, the rate
        // panel shows and the share panel is hidden; once it is true, the share panel shows
        // instead.
        if (!AppHelper.getPreferences(this, "IS_FIRST_RATE", false)) {
            rateLayout.setVisibility(View.VISIBLE);
            freedomLayout.setVisibility(View.GONE);
        } else {
            rateLayout.setVisibility(View.GONE);
            freedomLayout.setVisibility(View.VISIBLE);
        }
        mainLayout.startAnimation(slideAnimation);
        // One listener serves both the back area and the close text.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
        View.OnClickListener onRateListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The screen finishes right after rateApp is called.
                AppHelper.rateApp(FullScanSafeActivity.this);
                finish();
            }
        };
        View.OnClickListener onShareListener = new View.OnClickListener() {
            public void onClick(View v) {
                Dialog dialog = new ShareSelectDialog(FullScanSafeActivity.this, ShareSelectType.TYPE_FRIEND);
                // The dialog is built first but shown only while the activity is not finishing,
                // since a dialog needs a live window. Otherwise ShareUtil.systemShare is used
                // instead.
                if (!isFinishing()) {
                    dialog.show();
                } else {
                    ShareUtil.systemShare(FullScanSafeActivity.this);
                }
            }
        };
        leftbtn.setOnClickListener(onClickListener);
        txtClose.setOnClickListener(onClickListener);
        rateLabel.setOnClickListener(onRateListener);
        shareLabel.setOnClickListener(onShareListener);
    }

    /**
     * Only calls super, and setIntent is not called, so getIntent keeps returning the intent that
     * first started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
