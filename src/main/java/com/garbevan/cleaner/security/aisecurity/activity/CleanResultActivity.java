/*
 * Shows the outcome of a clean. It reads the freed byte count and a clean-mode flag from the
 * launching intent, then fills in storage totals from AppHelper, formatted by SizeFormatter. It
 * offers rate, suggestion, share and deep-clean actions, and every one except sharing ends the
 * screen. When the network is up, it reports used storage before and after the clean to a
 * background server task. Rate and share texts come from RateRecord and ShareRecord, and an ad is
 * loaded into the ad layout last.
 */
package com.garbevan.cleaner.security.aisecurity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.ServerMessageTask;
import com.garbevan.cleaner.security.aisecurity.ServerRequestTask.Request;
import com.garbevan.cleaner.security.aisecurity.dialog.ShareSelectDialog;
import com.garbevan.cleaner.security.aisecurity.util.AdLoader;
import com.garbevan.cleaner.security.aisecurity.util.FeedbackHelper;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.NetworkUtils;
import com.garbevan.cleaner.security.aisecurity.util.ShareUtil;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.aisecurity.struct.RateRecord;
import com.garbevan.cleaner.security.aisecurity.struct.ShareRecord;
import com.garbevan.cleaner.security.aisecurity.struct.ShareSelectType;
import com.garbevan.cleaner.security.deepclean.activity.DeepCleanActivity;

/**
 * 清理结果界面
 */
public class CleanResultActivity extends BaseActivity {

    /**
     * Set on the top bar; any tap there just closes the result screen.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Opens the suggestion flow through FeedbackHelper, then finishes so the user does not come
     * back to this screen.
     */
    private View.OnClickListener suggestionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FeedbackHelper.sendSuggestion(CleanResultActivity.this);
            finish();
        }
    };

    private View.OnClickListener rateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppHelper.rateApp(CleanResultActivity.this);
            finish();
        }
    };
    /**
     * Shows the share picker while the activity is alive. If the activity is already finishing, a
     * dialog cannot be shown reliably on its window, so the system share sheet is used instead.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Dialog dialog = new ShareSelectDialog(CleanResultActivity.this, ShareSelectType.TYPE_FRIEND);
            if (!CleanResultActivity.this.isFinishing()) {
                dialog.show();
            } else {
                ShareUtil.systemShare(CleanResultActivity.this);
            }
        }
    };

    /**
     * 结果页出现动画
     */
    private Animation resultAnimation;

    /**
     * Hands the ad container to a fresh AdLoader, which only has show called on it. It runs at the
     * end of onCreate, after the rest of the layout is filled.
     */
    private void loadAdLayout() {
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        AdLoader adLoader = new AdLoader(CleanResultActivity.this);
        adLoader.show(adLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_result);
        LinearLayout topLayout = (LinearLayout) findViewById(R.id.scan_top_main);
        topLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both extras default to 0 when absent, which the code below treats as nothing freed and
        // as a normal clean.
        long storageFreed = getIntent().getLongExtra("INTENT_STORAGE_FREED", 0);
        int resultClean = getIntent().getIntExtra("RESULT_CLEAN", 0);

        TextView availableSizeText = (TextView) findViewById(R.id.availableSize);
        TextView totalSizeText = (TextView) findViewById(R.id.totalSize);
        TextView freedSizeText = (TextView) findViewById(R.id.freed_size);

        TextView availableUnitText = (TextView) findViewById(R.id.availableUnit);
        TextView totalUnitText = (TextView) findViewById(R.id.totalUnit);
        TextView freedUnitText = (TextView) findViewById(R.id.freed_unit);

        TextView freedText = (TextView) findViewById(R.id.freed_text);
        TextView suggestionGoodTextView = (TextView) findViewById(R.id.resultSuggestionGoodText);
        TextView rateGoodTextView = (TextView) findViewById(R.id.resultRateGoodText);
        TextView textRateWord = (TextView) findViewById(R.id.textRateWord);
        TextView textRateTitle = (TextView) findViewById(R.id.textRateTitle);

        // Rate prompt texts are picked at random on each creation, so a rotation or a re-entry may
        // show different wording.
        RateRecord rateRecord = new RateRecord(CleanResultActivity.this);
        textRateWord.setText(rateRecord.getRandomText());
        textRateTitle.setText(rateRecord.getRandomTitle());

        TextView shareButton = (TextView) findViewById(R.id.result_share_button);
        TextView shareTitleWord = (TextView) findViewById(R.id.textShareTitle);
        TextView shareWord = (TextView) findViewById(R.id.textShareWord);
        ShareRecord shareRecord = new ShareRecord(CleanResultActivity.this);

        shareTitleWord.setText(shareRecord.getTitle());
        shareWord.setText(shareRecord.getRandomText());
        final LinearLayout resultLayout = (LinearLayout) findViewById(R.id.result_item_layout);
        LinearLayout rateResult = (LinearLayout) findViewById(R.id.rateResult);
        LinearLayout rateDone = (LinearLayout) findViewById(R.id.rateDone);
        resultAnimation = AnimationUtils.loadAnimation(CleanResultActivity.this, R.anim.clean_result_text_appear_animation);

        // Defaults to false. While the preference is unset or false the rate prompt shows, and
        // once it is true the done panel replaces it. Nothing in this class writes it.
        boolean isFirstRate = AppHelper.getPreferences(CleanResultActivity.this, "IS_FIRST_RATE", false);

        if(!isFirstRate) {
            rateResult.setVisibility(View.VISIBLE);
            rateDone.setVisibility(View.GONE);
        } else {
            rateResult.setVisibility(View.GONE);
            rateDone.setVisibility(View.VISIBLE);
        }

        resultLayout.startAnimation(resultAnimation);

        suggestionGoodTextView.setOnClickListener(suggestionListener);
        rateGoodTextView.setOnClickListener(rateListener);
        shareButton.setOnClickListener(shareListener);
        topLayout.setOnClickListener(closeListener);

        // Current device storage in bytes. SizeFormatter splits each value into a number string
        // and a unit string for the paired text views.
        long availableStorage = AppHelper.getAvailableStorage();
        long totalStorage = AppHelper.getTotalStorage();

        Pair<String, String> availableFormatSize = SizeFormatter.makeSize(availableStorage);
        availableSizeText.setText(availableFormatSize.first);
        availableUnitText.setText(availableFormatSize.second);

        Pair<String, String> totalFormatSize = SizeFormatter.makeSize(totalStorage);
        totalSizeText.setText(totalFormatSize.first);
        totalUnitText.setText(totalFormatSize.second);

        int visibility = View.INVISIBLE;

        // Zero or a negative count, including a missing extra, shows the all-good message with an
        // empty unit and hides the freed label. Any positive count is formatted and the label is
        // made visible. INVISIBLE keeps the label's space in the layout, unlike GONE.
        if (storageFreed <= 0) {
            freedSizeText.setText(getResources().getString(R.string.result_all_good));
            freedUnitText.setText("");
        } else {
            visibility = View.VISIBLE;
            Pair<String, String> freedFormatSize = SizeFormatter.makeSize(storageFreed);
            freedSizeText.setText(freedFormatSize.first);
            freedUnitText.setText(freedFormatSize.second);
        }

        freedText.setVisibility(visibility);

        if (NetworkUtils.isNetworkConnected(CleanResultActivity.this)) {
            final Request request = new Request("https://app-site.example/rate", 1);
            request.params.put("type", "clean");
            // Before is used space plus what was freed, and after is the current used space.
            // Example: total 64 GB, available 20 GB and freed 2 GB give before 46 GB and after 44
            // GB, both sent as byte strings.
            request.params.put("before", String.valueOf(totalStorage - availableStorage + storageFreed));
            request.params.put("after", String.valueOf(totalStorage - availableStorage));
            // Runs on the shared thread pool, so it does not queue behind other AsyncTasks on the
            // default serial executor.
            new ServerMessageTask(CleanResultActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }

        LinearLayout howToGo = (LinearLayout) findViewById(R.id.how_to_go);
        // A value of 1 hides the deep-clean entry. Any other value, including the default 0, shows
        // it, and tapping it replaces this screen with DeepCleanActivity.
        if (resultClean == 1) {
            howToGo.setVisibility(View.GONE);
        } else {
            howToGo.setVisibility(View.VISIBLE);
            howToGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Intent intent = new Intent(CleanResultActivity.this, DeepCleanActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        loadAdLayout();
    }
}
