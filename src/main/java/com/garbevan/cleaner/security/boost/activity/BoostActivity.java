/*
 * Shows device RAM usage and runs a one-tap memory boost. onCreate reads total and available
 * memory through ActivityManager, lays out the screen and starts updateMemoryRunnable, which
 * refreshes the free-memory text and progress circle once a second on the main-thread handler. A
 * tap on the circle or the button starts boostRunnable on a worker thread; it runs the boost
 * executable, measures available memory again and passes the freed amount to showResult, which
 * updates the UI on the main thread. The volatile boosting and finishing flags are shared by these
 * paths and stop the refresh loop while a boost runs or the activity is leaving. A touch listener
 * and the collapse and expand runnables resize the main panel against a collapsed panel.
 */
package com.garbevan.cleaner.security.boost.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.MyApplication;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.boost.util.BoostUtil;
import com.garbevan.cleaner.security.boost.view.CircleProgress;
import com.garbevan.cleaner.security.deepclean.activity.DeepCleanActivity;
import com.garbevan.cleaner.security.gameboost.activity.GameBoostActivity;
import com.garbevan.cleaner.security.main.activity.MainActivity;

public class BoostActivity extends BaseActivity {

    private CircleProgress progressCircle = null;
    private Handler handler = new Handler();
    private long totalMemory = 0;
    /**
     * Set while the worker thread runs a boost; it blocks a second boost and makes
     * updateMemoryRunnable return without rescheduling, so boostRunnable has to restart the loop.
     */
    private volatile boolean boosting = false;
    /**
     * Once true, the next run of updateMemoryRunnable ends the once-a-second loop; every exit path
     * shown here sets it before leaving.
     */
    private volatile boolean finishing = false;
    private ActivityManager activityManager = null;
    private TextView memoryText = null;
    private TextView resultText = null;
    /**
     * Readable freed amount for the result text; "0M" means nothing to report, and the value comes
     * either from the launching intent's "num" extra or from boostRunnable.
     */
    private String freedSize = "0M";
    private BoostUtil boostUtil;
    private LinearLayout collapsedPanel;
    private LinearLayout mainPanel;
    private ViewGroup.LayoutParams panelLayoutParams;
    private ScrollView scrollView;
    private int panelMaxHeight;
    /**
     * panelScrollListener handles drags only in state 2; expandRunnable sets 0 and
     * collapseRunnable sets 2 when they finish.
     */
    private int panelState = 0;//0 is max , 1 is transform , 2 is min
    private static int tapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booster);
        TextView title = (TextView) findViewById(R.id.top_bar_title);
        title.setText(getResources().getString(R.string.boost));




        ((LinearLayout) findViewById(R.id.boost_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before finish so a refresh callback that is already posted does not
                // reschedule itself.
                finishing = true;
                finish();
                Intent intent = new Intent(BoostActivity.this,
                        MainActivity.class);
                startActivity(intent);
            }
        });

        ((LinearLayout) findViewById(R.id.game_boost)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishing = true;
                finish();
                Intent intent = new Intent(BoostActivity.this,
                        GameBoostActivity.class);
                startActivity(intent);
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        // Raw display height in pixels, used below to place the boost button.
        int screenHeight = display.getHeight();

        finishing = false;
        // activityManager must be assigned before getTotalMemory and getAvailMemory, which both
        // read memory info through it.
        activityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        totalMemory = getTotalMemory();

        progressCircle = (CircleProgress) findViewById(R.id.boost_progress_circle);
        TextView memoryFull = (TextView) findViewById(R.id.boost_full_memory_text);
        memoryText = (TextView) findViewById(R.id.boost_memory_text);
        Button boostButton = (Button) findViewById(R.id.boost_button);
        resultText = (TextView) findViewById(R.id.boost_result_text);
        collapsedPanel = (LinearLayout) findViewById(R.id.collapsed_panel);
        mainPanel = (LinearLayout) findViewById(R.id.main_panel);
        panelLayoutParams = mainPanel.getLayoutParams();
        scrollView = (ScrollView) findViewById(R.id.collapsed_panel_scrollview);

        boostUtil = new BoostUtil(this);
        // Bytes divided twice by 1024 give whole MiB, truncated; for example 3,221,225,472 bytes
        // shows as "3072M".
        memoryFull.setText(String.format(getResources().getString(R.string.boost_full), totalMemory / 1024 / 1024 + "M"));
        memoryText.setText(String.format(getResources().getString(R.string.boost_used_1), getAvailMemory() / 1024 / 1024 + "M"));

        progressCircle.setOnClickListener(boostClickListener);
        boostButton.setOnClickListener(boostClickListener);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) boostButton.getLayoutParams();
        int scrollViewHeight = BoostUtil.unDisplayViewSize(scrollView)[1];
        int boostButtonHeight = BoostUtil.unDisplayViewSize(boostButton)[1];
        // Leaves room for the scroll view plus four button heights; for example a 1920 px screen,
        // a 1200 px scroll view and a 150 px button give 1920 - 1200 - 600 = 120. A negative
        // result falls back to 40.
        int topMargin = screenHeight - scrollViewHeight - 4 * boostButtonHeight;
        if (topMargin < 0) {
            topMargin = 40;
        }
        params.setMargins(params.leftMargin, topMargin, params.rightMargin, 0);
        boostButton.setLayoutParams(params);

        // Used percentage in integer arithmetic, multiplied by 100 before dividing; with 4096 MiB
        // total and 1024 MiB free, 3072 * 100 / 4096 = 75.
        progressCircle.setProgress((int) ((totalMemory - getAvailMemory()) * 100 / totalMemory));

        // Starts the refresh loop that updateMemoryRunnable keeps rescheduling.
        handler.post(updateMemoryRunnable);





        ((LinearLayout) findViewById(R.id.deep_clean)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(BoostActivity.this, DeepCleanActivity.class);
                startActivity(intent);
            }
        });

        try {
            // Without extras the method returns here. A missing "num" makes freedSize null; the
            // equals call then throws, and the catch lets setup continue.
            Bundle data = getIntent().getExtras();
            if (data == null) {
                return;
            }
            freedSize = data.getString("num");

            // Only a non-zero amount from the caller shows and animates the result text.
            if (!freedSize.equals("0M")) {
                resultText.setText(Html.fromHtml(String.format(getResources().getString(R.string.boost_result), freedSize)));

                Animation anim = AnimationUtils.loadAnimation(
                        BoostActivity.this, R.anim.boost_result_text);
                resultText.startAnimation(anim);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Runnable updateMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without posting again ends the loop; boostRunnable posts it again once the
            // boost is over.
            if (boosting || finishing) {
                return;
            }
            long availMemory = getAvailMemory();
            long used = (totalMemory - availMemory) * 100 / totalMemory;
            memoryText.setText(String.format(getResources().getString(R.string.boost_used_1), availMemory / 1024 / 1024 + "M"));
            progressCircle.enqueueProgress((int) used);
            progressCircle.invalidate();
            // Each run that passes the guard posts the next one 1000 ms later.
            handler.postDelayed(updateMemoryRunnable, 1000);
        }
    };

    private View.OnClickListener boostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Counted on every tap, including the taps ignored below.
            tapCount++;
            // Taps made while the circle is still animating do nothing more.
            if (progressCircle.isAnimating()) {
                return;
            }

            // This runs even while a boost is under way; only the thread start below is guarded.
            progressCircle.enqueueProgress(0, progressCircle.getProgress());

            if (boosting)
                return;

            // The flag is set on the main thread before the worker starts, so any later tap
            // returns at the check above until the boost ends.
            boosting = true;
            new Thread(boostRunnable).start();
            // Raises the persistent "RATE_CNT" counter once for each boost that starts.
            int rateTapCount = AppHelper.getPreferences(BoostActivity.this, "RATE_CNT", 0);
            AppHelper.setPreferences(BoostActivity.this, "RATE_CNT", ++rateTapCount);


        }
    };


    Runnable boostRunnable = new Runnable() {
        @Override
        public void run() {
            // Target is 80% of available memory, capped at 900 MiB; 2000 MiB free gives 1600,
            // capped to 900, while 500 MiB free gives 400.
            long memoryToClear = (long) (getAvailMemory() * 0.8);
            memoryToClear = memoryToClear <= 900 * 1024 * 1024 ? memoryToClear
                    : 900 * 1024 * 1024;
            // Baseline for measuring how much memory the boost frees.
            long sampleMemory = getAvailMemory();
            try {
                // Passes the target in whole MiB as the only argument. waitFor blocks this worker
                // thread until the process exits, and any failure is swallowed, so a result is
                // still shown.
                Process process = Runtime.getRuntime().exec(
                        MyApplication.sBoostExecutable + " " + memoryToClear
                                / 1024 / 1024);
                process.waitFor();
                process.destroy(); // closes its streams
            } catch (Exception e) {
            }

            // Cleared before posting, so the refresh loop's guard lets it run again.
            boosting = false;
            handler.post(updateMemoryRunnable);
            long currentMemory = getAvailMemory();

            // If available memory dropped, the result is reported as zero freed instead of a
            // negative size.
            if (currentMemory - sampleMemory < 0)
                currentMemory = sampleMemory;
            freedSize = SizeFormatter.makeSizeToString(currentMemory
                    - sampleMemory);
            // Called from the worker thread; showResult moves the view work onto the UI thread.
            showResult();

        }
    };

    /**
     * Shows freedSize in the result text, plays its animation and calls BoostUtil's rate dialog,
     * all inside runOnUiThread so the worker thread can call it.
     */
    private void showResult() {
        runOnUiThread(new Runnable() {
            public void run() {

                resultText
                        .setText(Html.fromHtml(String.format(
                                getResources().getString(R.string.boost_result),
                                freedSize)));

                Animation anim = AnimationUtils.loadAnimation(BoostActivity.this, R.anim.boost_result_text);
                resultText.startAnimation(anim);

                boostUtil.showRateDialog();
            }
        });

    }

    /**
     * Available memory in bytes at the moment of the call; both the main thread and the worker
     * thread call it.
     */
    private long getAvailMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Total memory in bytes; it is read once in onCreate and is the divisor for every percentage.
     */
    private long getTotalMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi.totalMem;
    }

    @Override
    public void onBackPressed() {
        // Ends the refresh loop before the default back handling finishes the activity.
        finishing = true;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        finishing = true;
        super.onDestroy();
    }

    private float lastTouchY = 0;
    /**
     * In any state other than 2 it consumes the event and does nothing else; in state 2 it resizes
     * the main panel with the finger and cross-fades the two panels.
     */
    private View.OnTouchListener panelScrollListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (panelState != 2) {
                // 只在 collapsed 模式下接管触摸事件
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchY = event.getY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // On release the panel snaps: below a third of the maximum height it
                    // collapses, otherwise it expands, stepped by posted runnables while state 1
                    // marks the transition.
                    lastTouchY = 0;
                    panelState = 1;
                    if (mainPanel.getHeight() < panelMaxHeight / 3) {
                        handler.postDelayed(collapseRunnable, 10);
                    } else {
                        handler.postDelayed(expandRunnable, 10);
                    }
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Zero means no previous position, so the first move after a release gets a dy
                    // of 0.
                    if (lastTouchY == 0) {
                        lastTouchY = event.getY();
                    }
                    float dy = event.getY() - lastTouchY;
                    lastTouchY = event.getY();
                    int panelHeight = mainPanel.getHeight();
                    if (dy > 0) {
                        // Downward drags go to the scroll view until it is scrolled back to the
                        // top.
                        if (scrollView.getScrollY() > 0) {
                            return false;
                        }
                        // At full height the panel is pinned to the maximum, the collapsed panel
                        // is hidden and the state returns to 0.
                        if (panelHeight >= panelMaxHeight) {
                            mainPanel.setVisibility(View.VISIBLE);
                            mainPanel.setAlpha(1);
                            panelLayoutParams.height = panelMaxHeight;
                            mainPanel.setLayoutParams(panelLayoutParams);
                            collapsedPanel.setVisibility(View.GONE);
                            panelState = 0;
                            return true;
                        }
                        mainPanel.setVisibility(View.VISIBLE);
                        // Alpha is the height fraction; at half height both panels are drawn at
                        // 0.5.
                        mainPanel.setAlpha((float) panelHeight / panelMaxHeight);
                        collapsedPanel.setAlpha(1 - (float) panelHeight / panelMaxHeight);
                        panelLayoutParams.height = panelHeight + (int) dy;
                        mainPanel.setLayoutParams(panelLayoutParams);
                        return false;
                    } else if (dy < 0) {
                        int height = (int) dy + panelHeight;
                        // A drag past zero height only switches to state 2 and does not resize.
                        if (height < 0) {
                            panelState = 2;
                            return false;
                        }
                        mainPanel.setVisibility(View.VISIBLE);
                        mainPanel.setAlpha((float) panelHeight / panelMaxHeight);
                        collapsedPanel.setAlpha(1 - (float) panelHeight / panelMaxHeight);
                        panelLayoutParams.height = height;
                        mainPanel.setLayoutParams(panelLayoutParams);
                        return false;
                    }
                }
            }
            return false;
        }
    };

    private Runnable slidRightRunnable = new Runnable() {

        @Override
        public void run() {
        }

    };

    /**
     * Shrinks the main panel by 100 px every 10 ms. Under 100 px it hides the panel, shows the
     * collapsed panel at full alpha and sets state 2; below half height the collapsed panel fades
     * in. If each run sees the previous height, 350 goes 250, 150, 50 and then finishes.
     */
    private Runnable collapseRunnable = new Runnable() {

        @Override
        public void run() {
            int panelHeight = mainPanel.getHeight();
            if (panelHeight < 100) {
                panelState = 2;
                mainPanel.setVisibility(View.GONE);
                collapsedPanel.setVisibility(View.VISIBLE);
                collapsedPanel.setAlpha(1);
                panelLayoutParams.height = 0;
                mainPanel.setLayoutParams(panelLayoutParams);
                return;
            } else if (panelHeight < panelMaxHeight / 2) {
                collapsedPanel.setVisibility(View.VISIBLE);
                collapsedPanel.setAlpha(1 - (float) panelHeight / panelMaxHeight);
                mainPanel.setAlpha((float) panelHeight / panelMaxHeight);
            } else {
                mainPanel.setAlpha((float) panelHeight / panelMaxHeight);
            }
            panelLayoutParams.height = panelHeight - 100;
            mainPanel.setLayoutParams(panelLayoutParams);
            handler.postDelayed(collapseRunnable, 10);
        }
    };

    /**
     * Grows the main panel by 100 px every 10 ms with both panels visible and cross-fading; once
     * the height reaches panelMaxHeight it pins it there, hides the collapsed panel and sets state
     * 0.
     */
    private Runnable expandRunnable = new Runnable() {

        @Override
        public void run() {
            int panelHeight = mainPanel.getHeight();
            if (panelHeight >= panelMaxHeight) {
                panelState = 0;
                mainPanel.setVisibility(View.VISIBLE);
                collapsedPanel.setVisibility(View.GONE);
                panelLayoutParams.height = panelMaxHeight;
                mainPanel.setLayoutParams(panelLayoutParams);
            } else {
                mainPanel.setVisibility(View.VISIBLE);
                collapsedPanel.setVisibility(View.VISIBLE);
                collapsedPanel.setAlpha(1 - (float) panelHeight / panelMaxHeight);
                mainPanel.setAlpha((float) panelHeight / panelMaxHeight);
                panelLayoutParams.height = panelHeight + 100;
                mainPanel.setLayoutParams(panelLayoutParams);
                handler.postDelayed(expandRunnable, 10);
            }
        }
    };


}
