/*
 * Runs a staged scan screen whose percent figure is driven from two threads. A worker thread
 * (scanTask) scans installed apps and external storage while recordTask on the main thread steps
 * the percent toward targetProgress, which the ScanVirusProxy callbacks raise from 10 to 80. After
 * 80, the worker sends handler messages 9001, 9002 and 9003 about two seconds apart. Each message
 * flips one stage icon to reveal the junk count, the clipboard threat count or the app data size.
 * Meanwhile progressTask counts on to 99, holds there until scanComplete, then opens SafeActivity
 * or DangerActivity. stopScan sets cancelled, which ends both self-reposting loops and the
 * worker's wait.
 */
package com.garbevan.cleaner.security.scan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.animation.FlipAnimation;
import com.garbevan.cleaner.security.scanner.AppDataSizer;
import com.garbevan.cleaner.security.scanner.ClipboardScanner;
import com.garbevan.cleaner.security.scanner.RecordJsonWriter;
import com.garbevan.cleaner.security.scanner.VirusScanner;
import com.garbevan.cleaner.security.scan.struct.SuspiciousRecord;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Passes itself to VirusScanner as the ScanVirusProxy, so the scanner's progress callbacks land in
 * LocalScanNum, ScanStart and ScanAppDone below.
 */
public class ScanVirusActivity extends BaseActivity implements ScanVirusProxy {

    private TextView junkCountView = null;
    private TextView suspiciousCountView = null;
    private TextView sizeView = null;
    private TextView statusText = null;
    private TextView headerText = null;
    private TextView percentText = null;

    private ImageView scanIcon = null;
    private ImageView threatIcon = null;
    private ImageView sizeIcon = null;

    private LinearLayout backgroundLayout = null;
    private Animation blinkAnimation = null;
    private ScanHandler messageHandler;

    /**
     * Checked by recordTask and progressTask so their self-reposting loops stop after stopScan,
     * and by scanTask so its wait for progress 80 ends then.
     */
    private volatile boolean cancelled = false;
    /**
     * Set by scanTask only after the 9003 message is queued. progressTask will not pass 99 until
     * it is true.
     */
    private volatile boolean scanComplete = false;
    /**
     * Sum of the installed-app scan and the external-storage scan. It is written on the worker
     * thread and read by the handler stages.
     */
    private volatile int junkCount = 0;
    /**
     * Total of record.count over the clipboard scan's records, added up on the main thread.
     */
    private volatile int threatCount = 0;

    /**
     * Drawable currently shown behind the screen, kept so the 9003 stage can cross-fade from it.
     */
    private Drawable background = null;
    /**
     * Stays null until the clipboard stage runs on the main thread. The 9003 stage then appends a
     * junk-files record to it.
     */
    private ArrayList<SuspiciousRecord> suspiciousRecords = null;
    private AtomicLong junkBytes = new AtomicLong();
    /**
     * Created with the activity on the main thread, so recordTask, progressTask and the posted
     * runnables all run there.
     */
    private Handler mainHandler = new Handler();
    /**
     * Percent shown on screen. recordTask moves it from 0 to 80 and progressTask from 80 to 100.
     */
    private AtomicInteger progress = new AtomicInteger();
    /**
     * Ceiling that recordTask may climb to, raised by the proxy callbacks.
     */
    private AtomicInteger targetProgress = new AtomicInteger();
    private AtomicInteger appsDone = new AtomicInteger();

    private VirusScanner appScanner = null;
    private AppDataSizer dataSizer = null;

    /**
     * Value from the last LocalScanNum call. ScanAppDone treats reaching it as the end of the app
     * stage.
     */
    private int localScanCount = 0;

    Runnable scanTask = new Runnable() {
        public void run() {

            // Starts the on-screen progress loop before the scanner calls below block this worker
            // thread.
            mainHandler.postDelayed(recordTask, 0);
            junkCount = appScanner.scanInstalledApps();
            junkCount += appScanner.scanDirectory(Environment.getExternalStorageDirectory());

            // Blocks this worker until recordTask has pushed progress to 80. Progress only gets
            // there once targetProgress reaches 80, so the app stage must be fully reported first.
            // recordTask stops on cancel, so the worker then ends here.
            while (progress.get() != 80) {
                if (cancelled) {
                    return;
                }
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Stage one: reveals the junk count.
            messageHandler.sendEmptyMessage(9001);

            // Takes over the percent from 80 one second later, stepping every 200 ms.
            mainHandler.postDelayed(progressTask, 1000);

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The clipboard scan and the update of threatCount and suspiciousRecords run on the
            // main thread. Stage two is sent only after they finish.
            mainHandler.post(new Runnable() {
                public void run() {
                    ClipboardScanner clipScanner = new ClipboardScanner();
                    suspiciousRecords = clipScanner.scan(ScanVirusActivity.this);

                    for (SuspiciousRecord record : suspiciousRecords) {
                        threatCount += record.count;
                    }

                    messageHandler.sendEmptyMessage(9002);
                }
            });

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Measures app data size on the worker thread, then sends stage three to show it.
            junkBytes.set(dataSizer.getAppDataSize());
            messageHandler.sendEmptyMessage(9003);

            // Set only after 9003 is queued, so progressTask can only reach 100 after the last
            // stage has been requested.
            scanComplete = true;
        }
    };

    private Runnable progressTask = new Runnable() {
        public void run() {
            // Ends the self-reposting loop once stopScan has run.
            if (cancelled) {
                return;
            }

            // Only reachable on the run after the 99-to-100 jump below, which was delayed by one
            // second.
            if (progress.get() == 100 && !cancelled) {
                AppHelper.setPreferences(ScanVirusActivity.this, "SETTING_IS_FIRST_SCAN", false);
                AppHelper.setPreferences(ScanVirusActivity.this, "INTENT_SCAN_COUNT", appScanner.totalCount);

                Intent intent;
                // Shows the safe screen only when three things hold: the database has no "black"
                // records, suspiciousRecords is empty (that list also holds the Junk Files record
                // added by 9003 when app data size is positive), and real-time protection is on,
                // which defaults to true. Any other outcome opens the danger screen.
                if (RecordDatabase.getInstance().recordAndIgnoreRecord.countBySafeType("black") == 0 &&
                        suspiciousRecords.size() == 0 &&
                        AppHelper.getPreferences(ScanVirusActivity.this, "SETTING_REAL_TIME_PROTECTION", true)) {
                    AppHelper.setPreferences(ScanVirusActivity.this, "SUSPICIOUS_COUT", 0);
                    intent = new Intent(ScanVirusActivity.this, SafeActivity.class);
                } else {
                    intent = new Intent(ScanVirusActivity.this, DangerActivity.class);
                }

                startActivity(intent);
                finish();
                return;
            }

            // Adds one but caps the value at 99. For example 98 becomes 99, and 99 stays 99 on
            // every run while the scan is still unfinished.
            progress.set(Math.min(progress.addAndGet(1), 99));
            int delay = 200;

            // The jump to 100 happens only once the worker is done. The 1 s delay leaves the final
            // figure on screen before the next run switches activities.
            if (progress.get() == 99 && scanComplete) {
                progress.set(100);
                delay = 1000;
            }

            percentText.setText(String.valueOf(progress));
            mainHandler.postDelayed(progressTask, delay);
        }
    };

    private Runnable recordTask = new Runnable() {
        public void run() {
            if (cancelled) {
                return;
            }

            // totalCount is still 0 until the scanner reports how many apps it has. Polling every
            // 50 ms until then also keeps the division below from dividing by zero.
            if (appScanner.totalCount == 0) {
                mainHandler.postDelayed(recordTask, 50);
                return;
            }

            // Stops at 80 and clears the package name; this is the value scanTask's wait loop is
            // watching for.
            if (progress.get() == 80 && !cancelled) {
                statusText.setText("");
                return;
            }

            if (progress.get() < targetProgress.get()) {
                // Maps progress 0–79 onto the scan results so the label walks through the app
                // list. For example, with totalCount 40 and progress 20 the index is 20*40/80 =
                // 10. Because progress stays below 80, the index stays below totalCount.
                int index = progress.get() * appScanner.totalCount / 80;
                statusText.setText(appScanner.scanResults.get(index).packageName);
                // One step per 400 ms, so covering 0 to 80 takes at least 80 × 0.4 = 32 s, however
                // fast the scan finishes.
                progress.addAndGet(1);
                percentText.setText(String.valueOf(progress));
            }

            mainHandler.postDelayed(recordTask, 400);
        }
    };

    /**
     * Picks the starting background from stored state, and stores each choice in both the
     * background field and the layout.
     */
    private void updateBackground() {
        boolean isFirstScan =
                AppHelper.getPreferences(this, "SETTING_IS_FIRST_SCAN", true);

        if (isFirstScan) {
            background = getResources().getDrawable(
                    R.drawable.bkg_scanning);

            backgroundLayout.setBackground(getResources().getDrawable(
                    R.drawable.bkg_scanning));
        } else {

            // Count saved by an earlier run; the safe path in progressTask resets it to 0.
            int suspiciousCount = AppHelper.getPreferences(ScanVirusActivity.this, "SUSPICIOUS_COUT", 0);

            //black threat count
            int blackCount = 0;
            // Only "black" records that are not on the ignore list count toward the danger
            // background.
            ArrayList<VirusScanResult> blackResults = new ArrayList<>(RecordDatabase.getInstance().recordAndIgnoreRecord.queryBySafeType("black"));
            for(VirusScanResult result : blackResults) {
                if (!RecordDatabase.getInstance().recordAndIgnoreRecord.isIgnored(result.packageName)) {
                    blackCount ++;
                }
            }

            // Danger wins over the stored suspicious count. Next comes the scanning background if
            // anything is suspicious, and safe otherwise.
            if (blackCount > 0) {
                background = getResources().getDrawable(
                        R.drawable.bkg_danger);
                backgroundLayout.setBackground(getResources().getDrawable(
                        R.drawable.bkg_danger));
            } else if (blackCount == 0 && suspiciousCount > 0) {
                background = getResources().getDrawable(
                        R.drawable.bkg_scanning);
                backgroundLayout.setBackground(getResources().getDrawable(
                        R.drawable.bkg_scanning));
            } else {
                background = getResources().getDrawable(
                        R.drawable.bkg_safe);
                backgroundLayout.setBackground(getResources().getDrawable(
                        R.drawable.bkg_safe));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);

        TextView header = (TextView) findViewById(R.id.main_header_text);
        header.setText(getResources().getString(
                R.string.title_scan));

        ((LinearLayout) findViewById(R.id.call_home_buttons_layout))
                .setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stopScan();
                finish();
            }
        });

        junkCountView = (TextView) findViewById(R.id.count_junk);
        suspiciousCountView = (TextView) findViewById(R.id.count_threat);
        sizeView = (TextView) findViewById(R.id.scan_size);
        statusText = (TextView) findViewById(R.id.status_text_virus);
        headerText = (TextView) findViewById(R.id.header_text_virus);
        percentText = (TextView) findViewById(R.id.percent_text);

        scanIcon = (ImageView) findViewById(R.id.scan_icon);
        threatIcon = (ImageView) findViewById(R.id.threat_icon);
        sizeIcon = (ImageView) findViewById(R.id.size_icon);
        backgroundLayout = (LinearLayout) findViewById(R.id.main_scan_background);

        updateBackground();

        ImageView radarIcon = (ImageView) findViewById(R.id.radar_icon);
        Animation rotate = AnimationUtils.loadAnimation(this,
                R.anim.rotate_cw);
        rotate.setDuration(1000);
        radarIcon.startAnimation(rotate);

        blinkAnimation = new AlphaAnimation(1.0F, 0.0F);
        blinkAnimation.setDuration(1000);
        // Repeats forever. This one animation is reused by each icon in turn.
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        messageHandler = new ScanHandler();
        // Must be created before startScan, because the worker thread uses appScanner, dataSizer
        // and messageHandler at once.
        appScanner = new VirusScanner(ScanVirusActivity.this, getPackageManager(), this);
        dataSizer = new AppDataSizer();
        startScan();
    }

    private void startScan() {
        // The three count views stay hidden until their handler stage flips them in.
        junkCountView.setVisibility(View.GONE);
        suspiciousCountView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        statusText.setText("");

        headerText.setText(String.format(
                getResources().getString(R.string.main_scan_status),
                getResources().getString(R.string.status_scanning)));

        junkBytes.set(0);
        progress.set(0);
        targetProgress.set(0);
        appsDone.set(0);

        scanComplete = false;
        cancelled = false;

        scanIcon.startAnimation(blinkAnimation);

        new Thread(scanTask).start();
    }

    /**
     * Asks the scanner and sizer to stop. Callbacks already posted still run but return at their
     * cancelled check.
     */
    private void stopScan() {
        appScanner.cancel();
        dataSizer.cancel();
        cancelled = true;
    }

    @Override
    protected void onDestroy() {
        stopScan();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        stopScan();
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    // App scanning fills the progress range from 10 to 80
    @Override
    public void LocalScanNum(int scanCount) {
        // scanCount is the number of apps still to scan, so the rest are credited at once. For
        // example, with totalCount 100 and scanCount 60 the target becomes 10 + 70*40/100 = 38.
        targetProgress.set(10 + (70 * (appScanner.totalCount - scanCount) / appScanner.totalCount));
        localScanCount = scanCount;
    }

    @Override
    public void ScanStart() {
        // Lets recordTask climb to 10 before any app has been counted.
        targetProgress.set(10);
    }

    @Override
    public void ScanAppDone() {
        // Posted to the main thread so appsDone and targetProgress change in step with recordTask.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // When the done count matches localScanCount, the target is pinned to exactly 80,
                // which ends recordTask's stage. Otherwise, for example, totalCount 100,
                // localScanCount 60 and doneCount 30 give 10 + 70*70/100 = 59.
                int doneCount = appsDone.addAndGet(1);
                if (doneCount == localScanCount) {
                    targetProgress.set(80);
                    return;
                }

                targetProgress.set(10 + (70 * (appScanner.totalCount - localScanCount + doneCount) / appScanner.totalCount));
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private class ScanHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Animation.AnimationListener listener;
            Animation flipAnimation;
            switch (msg.what) {
                case 9001:
                    // Switches to the danger background only if the app and storage scan found
                    // something.
                    if (junkCount > 0) {
                        background = getResources().getDrawable(
                                R.drawable.bkg_danger);
                        backgroundLayout.setBackground(getResources().getDrawable(
                                R.drawable.bkg_danger));
                    }

                    headerText.setText(String.format(
                            getResources().getString(R.string.main_scan_status),
                            getResources().getString(R.string.status_threats_found)));

                    scanIcon.clearAnimation();

                    flipAnimation = new FlipAnimation(0, 90, scanIcon.getWidth() / 2,
                            scanIcon.getHeight() / 2);
                    flipAnimation.setDuration(400L);

                    scanIcon.startAnimation(flipAnimation);

                    listener = new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation anim) {
                            junkCountView.setVisibility(View.VISIBLE);
                            junkCountView.setText(String.valueOf(junkCount));

                            scanIcon.clearAnimation();
                            scanIcon.setVisibility(View.GONE);

                            threatIcon.startAnimation(blinkAnimation);
                            statusText.setText(getResources().getString(R.string.junk_item_description));
                            // The status line shows three texts in turn: at once, at 800 ms and at
                            // 1500 ms.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    statusText.setText(getResources().getString(R.string.junk_item_description2));
                                }
                            }, 800);

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    statusText.setText(getResources().getString(R.string.junk_item_description1));
                                }
                            }, 1500);
                        }

                        public void onAnimationRepeat(Animation anim) {
                        }

                        public void onAnimationStart(Animation anim) {
                        }
                    };
                    flipAnimation.setAnimationListener(listener);
                    break;
                case 9002:
                    // Turns the background to scanning only when there was no junk, so a danger
                    // background from stage one is kept.
                    if (junkCount == 0 && threatCount > 0) {
                        background = getResources().getDrawable(
                                R.drawable.bkg_scanning);
                        backgroundLayout.setBackground(getResources().getDrawable(
                                R.drawable.bkg_scanning));
                    }

                    headerText.setText(String.format(
                            getResources().getString(R.string.main_scan_status),
                            getResources().getString(R.string.status_waiting)));

                    threatIcon.clearAnimation();

                    flipAnimation = new FlipAnimation(0, 90, scanIcon.getWidth() / 2,
                            scanIcon.getHeight() / 2);
                    flipAnimation.setDuration(400L);

                    threatIcon.startAnimation(flipAnimation);

                    listener = new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation anim) {
                            suspiciousCountView.setVisibility(View.VISIBLE);
                            suspiciousCountView.setText(String.valueOf(threatCount));

                            threatIcon.clearAnimation();
                            threatIcon.setVisibility(View.GONE);

                            // Hands the blink on to the size icon, which stage three stops.
                            sizeIcon.startAnimation(blinkAnimation);

                            statusText.setText(getResources().getString(R.string.status_waiting1));
                        }

                        public void onAnimationRepeat(Animation anim) {
                        }

                        public void onAnimationStart(Animation anim) {
                        }
                    };
                    flipAnimation.setAnimationListener(listener);
                    break;
                case 9003:
                    sizeIcon.clearAnimation();

                    flipAnimation = new FlipAnimation(0, 90, scanIcon.getWidth() / 2,
                            scanIcon.getHeight() / 2);
                    flipAnimation.setDuration(400L);

                    sizeIcon.startAnimation(flipAnimation);

                    flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation anim) {
                            sizeIcon.clearAnimation();
                            sizeIcon.setVisibility(View.GONE);

                            // Turns sizeView through the second quarter, 270 to 360 degrees, so it
                            // appears to complete the icon's turn. Its text is set as the flip
                            // starts.
                            Animation flipBack = new FlipAnimation(270, 360, scanIcon.getWidth() / 2,
                                    scanIcon.getHeight() / 2);
                            flipBack.setDuration(400L);

                            sizeView.startAnimation(flipBack);

                            flipBack.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationEnd(Animation anim) {
                                    sizeView.clearAnimation();
                                }

                                public void onAnimationRepeat(Animation anim) {
                                }

                                public void onAnimationStart(Animation anim) {
                                    sizeView.setVisibility(View.VISIBLE);

                                    sizeView.setText(SizeFormatter.makeSizeToString(junkBytes.get()));
                                }
                            });
                        }
                        public void onAnimationRepeat(Animation anim) {
                        }

                        public void onAnimationStart(Animation anim) {
                        }
                    });

                    statusText.setText("");

                    long size = junkBytes.get();
                    // A positive app data size becomes a Junk Files record. Only when no junk was
                    // found does the background cross-fade to scanning over 1 s; background is
                    // updated so it matches what is now shown.
                    if (size > 0) {
                        suspiciousRecords.add(new SuspiciousRecord("Junk Files", junkBytes.get(), getResources().getString(R.string.main_category_junk_description)));
                        if (junkCount == 0) {
                            TransitionDrawable td = new TransitionDrawable(
                                    new Drawable[]{
                                            background,
                                            getResources().getDrawable(
                                                    R.drawable.bkg_scanning)
                                    }
                            );
                            backgroundLayout.setBackground(td);
                            td.startTransition(1000);
                            background = getResources().getDrawable(
                                    R.drawable.bkg_scanning);
                        }
                    }

                    // Saves every collected record, junk-files entry included, as a string under
                    // "SUSPICIOUS LIST".
                    AppHelper.setPreferences(ScanVirusActivity.this, "SUSPICIOUS LIST", RecordJsonWriter.SuspiciousRecordToString(suspiciousRecords));
                    break;
            }
        }
    }
}
