/*
 * Builds a scan result screen: a fading-in result panel, the installed and system app counts, a
 * rate prompt and a share prompt, with a banner ad loaded into the bottom layout. onCreate wires
 * all views and listeners and then calls loadAppCounts. onNewIntent calls loadAppCounts again, so
 * a reused instance shows fresh counts. The IS_FIRST_RATE preference decides whether the rate
 * prompt or its alternative layout is shown.
 */
package com.garbevan.cleaner.security.scan.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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

import java.util.List;

public class SafeActivity extends BaseActivity {

    private Animation animation;

    private TextView appCountView = null;
    private TextView systemAppCountView = null;

    /**
     * 显示Banner广告
     */
    private void showBannerAd() {
        // The ad goes into this bottom layout right after setContentView, before the other views
        // are wired.
        final LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.layout_activity_bottom_ad);

        final AdLoader adLoader = new AdLoader(this);
        adLoader.load(adLayout);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        this.setContentView(R.layout.activity_safe);

        this.showBannerAd();

        final LinearLayout backButtonLayout = (LinearLayout)this.findViewById(R.id.layout_titlebar_back_button);

        this.appCountView = (TextView)this.findViewById(R.id.textview_app_count);
        this.systemAppCountView = (TextView)this.findViewById(R.id.textview_system_app_count);

        final TextView doneButton = (TextView)this.findViewById(R.id.textview_safe_done_button);

        //评论按钮
        final TextView rateButton = (TextView)this.findViewById(R.id.textview_rate_now_button);
        //加载评论经常用语
        final TextView rateTextView = (TextView)this.findViewById(R.id.textview_rate_now_reason);
        final TextView rateTitleView = (TextView)this.findViewById(R.id.textview_rate_now_reason_title);

        // Rate and share texts are filled once per onCreate; the rate title and text come from
        // RateRecord's random picks, so they can differ each time the screen is created.
        final RateRecord rateRecord = new RateRecord(this);
        rateTextView.setText(rateRecord.getRandomText());
        rateTitleView.setText(rateRecord.getRandomTitle());


        final TextView shareButton = (TextView)this.findViewById(R.id.textview_share_now_button);
        final TextView shareTitleView = (TextView)this.findViewById(R.id.textview_share_now_reason_title);
        final TextView shareTextView = (TextView)this.findViewById(R.id.textview_share_now_reason);

        final ShareRecord shareRecord = new ShareRecord(this);
        shareTitleView.setText(shareRecord.getTitle());
        shareTextView.setText(shareRecord.getText());

        final LinearLayout safeScanLayout = (LinearLayout)this.findViewById(R.id.layout_safe_scan_visible);
        final LinearLayout rateShowLayout = (LinearLayout)this.findViewById(R.id.layout_rate_show);
        final LinearLayout rateGoneLayout = (LinearLayout)this.findViewById(R.id.layout_rate_gone);

        this.animation = AnimationUtils.loadAnimation(this, R.anim.drawable_alpha_increase_anim);

        // While IS_FIRST_RATE is unset the lookup defaults to false, so the rate prompt shows and
        // the alternative layout is hidden; once it reads true the two swap.
        if (!AppHelper.getPreferences(this, "IS_FIRST_RATE", false)) {
            rateShowLayout.setVisibility(View.VISIBLE);
            rateGoneLayout.setVisibility(View.GONE);
        } else {
            rateShowLayout.setVisibility(View.GONE);
            rateGoneLayout.setVisibility(View.VISIBLE);
        }

        safeScanLayout.startAnimation(this.animation);

        final View.OnClickListener backOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                SafeActivity.this.finish();
            }
        };

        // Starts the rating flow through AppHelper and then finishes this activity, so the result
        // screen does not stay open behind it.
        final View.OnClickListener rateOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                AppHelper.rateApp(SafeActivity.this);
                SafeActivity.this.finish();
            }
        };

        final View.OnClickListener shareOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ShareSelectDialog shareSelectDialog = new ShareSelectDialog(SafeActivity.this, ShareSelectType.TYPE_FRIEND);
                // The share dialog is shown only while the activity is not finishing; otherwise
                // sharing falls back to ShareUtil's system share.
                if (!SafeActivity.this.isFinishing()) {
                    shareSelectDialog.show();
                } else {
                    ShareUtil.systemShare(SafeActivity.this);
                }
            }

        };

        // The title-bar back button and the done button share one listener, and both just finish
        // the activity.
        backButtonLayout.setOnClickListener(backOnClickListener);
        doneButton.setOnClickListener(backOnClickListener);

        rateButton.setOnClickListener(rateOnClickListener);

        shareButton.setOnClickListener(shareOnClickListener);

        this.loadAppCounts();
    }

    /**
     * 加载应用总数量和系统应用数量
     */
    private void loadAppCounts() {
        int appCount = 0;
        int systemAppCount = 0;

        final PackageManager packageManager = this.getPackageManager();
        // A null PackageManager or a null package list leaves both counts at 0, so the views still
        // get a value.
        if (packageManager != null) {
            // GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but kept their
            // data, so those count in both totals.
            final List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            if (applicationInfoList != null) {
                for (final ApplicationInfo applicationInfo : applicationInfoList) {
                    // FLAG_SYSTEM is bit 0 (value 1), so the mask yields 1 for a system app and 0
                    // otherwise; three apps with flags 0x1, 0x0 and 0x81 add up to 2.
                    systemAppCount += applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
                }
                appCount = applicationInfoList.size();
            }
        }

        this.appCountView.setText(String.valueOf(appCount));
        this.systemAppCountView.setText(String.valueOf(systemAppCount));
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // Recounts when an existing instance receives a new intent, so the numbers reflect
        // packages added or removed since onCreate.
        this.loadAppCounts();
    }

}
