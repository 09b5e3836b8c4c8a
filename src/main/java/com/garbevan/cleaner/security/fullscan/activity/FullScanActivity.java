/*
 * Runs a full scan on two background threads while two main-thread tickers animate it.
 * fileScanTask scans storage, runs apkScanner over the loaded app results and checks small files
 * for a test signature. blackScanTask scans installed apps and reads stored "black" records. Both
 * threads add to blackItems and set their own done flag when they finish. progressTicker holds the
 * percentage at 99 until both flags are set, then finishes quickly and calls showResults, which
 * lists the threats or opens FullScanSafeActivity. The bottom button passes the adapter's
 * selection to handleSelected, and uninstall results come back through onActivityResult.
 */
package com.garbevan.cleaner.security.fullscan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.VirusScanner;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.service.UploadService;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.deepclean.lib.FloatingGroupExpandableListView;
import com.garbevan.cleaner.security.deepclean.lib.CleanAdapterWrapper;
import com.garbevan.cleaner.security.scan.FileScanner;
import com.garbevan.cleaner.security.threatinfo.ThreatInfo;
import com.garbevan.cleaner.security.fullscan.adapter.FullScanAdapter;
import com.garbevan.cleaner.security.scan.activity.IgnorelistActivity;
import com.garbevan.cleaner.security.scan.activity.ScanVirusProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FullScanActivity extends BaseActivity implements ScanVirusProxy, FullScanProxy {
    private FileScanner fileScanner;
    private com.garbevan.cleaner.security.scanner.VirusScanner installedAppScanner;
    /**
     * Both scan threads fill this list. blackScanTask builds its items with a last constructor
     * argument of 1, app results get 2, and a matched small file gets 3. handleSelected later
     * switches on riskLevel using these values.
     */
    private List<ThreatInfo> blackItems;
    private TextView currentFileText;
    private Button actionButton;
    /**
     * A background thread writes this flag and progressTicker reads it on the main thread, hence
     * volatile. fileScanDone works the same way.
     */
    private volatile boolean blackScanDone = false;
    private TextView scannedCountText;
    private ImageView shieldIcon;
    private List<String> scannedFiles;
    /**
     * Percentage shown in progressText and raised only by progressTicker. It stops at 99 until
     * both scans are done and ends at 100.
     */
    private int progress;
    private Handler progressHandler;
    /**
     * Milliseconds between progress ticks. It starts at 1000, is raised to 2000, 3000 or 5000
     * while a scan still runs, and is set from the remaining percentage once both scans finish.
     */
    private int tickDelay;
    /**
     * Position in scannedFiles that counterUpdater shows; the file counter displays this same
     * value.
     */
    private int tickIndex;
    /**
     * Number of entries counterUpdater advances per tick. It stays 1 until progressTicker
     * recomputes it after both scans finish.
     */
    private int tickStep = 1;
    private AtomicInteger scannedCount;
    /**
     * Set by cancelScans. Both tickers and the small-file loop in fileScanTask stop when they see
     * it.
     */
    private volatile boolean cancelled = false;
    /**
     * Null until showResults builds the list, so onResume refreshes only once results are on
     * screen.
     */
    private FullScanAdapter adapter = null;
    private VirusScanner apkScanner;
    private RelativeLayout headerLayout;
    /**
     * Assigned at the end of fileScanTask just before the volatile fileScanDone is set.
     * showResults runs only after that flag is seen, so it reads the assigned list.
     */
    private List<ThreatInfo> otherItems;
    private volatile boolean fileScanDone = false;
    private FloatingGroupExpandableListView listView;
    /**
     * Both handlers are created in onCreate without a Looper argument, so they bind to the main
     * thread and every runnable posted to them runs there.
     */
    private Handler uiHandler;
    /**
     * Runs on its own thread started in onCreate. It turns app results into threats or upload
     * entries, starts UploadService, checks each small file's first line, then builds otherItems
     * and sets fileScanDone last.
     */
    Runnable fileScanTask = new Runnable() {

        @Override
        public void run() {
            FullScanActivity.this.fileScanner.scanStorage();
            FullScanActivity.this.fileScanner.loadAppInfos();
            List<VirusScanResult> appInfos = FullScanActivity.this.fileScanner.getAppInfos();
            List<String> smallFiles = fileScanner.getSmallFiles();
            apkScanner.scan(appInfos, 5.0f, 95.0f);
            for (VirusScanResult result : appInfos) {
                // A riskLevel of -1 is replaced by 2 and the result is queued in
                // UploadService.uploadList. The service starts only after this loop, so the list
                // is filled before it runs.
                if (result.riskLevel == -1) {
                    result.riskLevel = 2;
                    UploadService.uploadList.add(result);
                }
                // Only results whose safeType is "black" become threats; the rest stay out of
                // blackItems.
                if (result.safeType.equals("black")) {
                    blackItems.add(new ThreatInfo(result, 2));
                }
            }
            Intent intent = new Intent(FullScanActivity.this, UploadService.class);
            // From API level 26 the service is started with startForegroundService; earlier levels
            // use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            for (String path : smallFiles) {
                // Cancel is checked once per file. Returning here leaves fileScanDone false, and
                // progressTicker has stopped on the same flag, so showResults is not reached.
                if (cancelled) {
                    return;
                }
                File file = new File(path);

                try (InputStream fileInputStream = new FileInputStream(file)) {
                    // Only the first line is read. An empty file gives null, which the check below
                    // skips, and try-with-resources closes the stream after each file.
                    String firstLine = new BufferedReader(new InputStreamReader(fileInputStream)).readLine();
                    // Flag files that start with the EICAR antivirus test signature
                    if (firstLine != null && firstLine.startsWith("X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*")) {
                        blackItems.add(new ThreatInfo(file.getName(), "EICAR.TEST.NOT-A-VIRUS", path, getResources().getDrawable(R.drawable.app_safe), 3));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            otherItems = fileScanner.buildRealTimeWarnings();
            fileScanDone = true;
        }
    };
    /**
     * Runs on its own thread started in onCreate. It adds each stored "black" record whose
     * packageName is not ignored, then sets blackScanDone last.
     */
    Runnable blackScanTask = new Runnable() {

        @Override
        public void run() {
            installedAppScanner.scanInstalledApps();
            RecordDatabase.getInstance().recordAndIgnoreRecord.removeMissingFiles();
            // The query runs after scanInstalledApps and removeMissingFiles, so it sees the
            // records as those two calls leave them.
            List<VirusScanResult> blackResults = RecordDatabase.getInstance().recordAndIgnoreRecord.queryBySafeType("black");
            for (VirusScanResult result : blackResults) {
                if (!RecordDatabase.getInstance().recordAndIgnoreRecord.isIgnored(result.packageName)) {
                    blackItems.add(new ThreatInfo(result, 1));
                }
            }
            blackScanDone = true;
        }

    };
    private TextView progressText;
    /**
     * Main-thread loop that shows one path and its index per tick and reposts itself until
     * cancelled. It advances by tickStep every 50 ms while behind scannedCount and waits 100 ms
     * once caught up; an empty list just waits 50 ms.
     */
    private Runnable counterUpdater = new Runnable() {
        @Override
        public void run() {
            // After a cancel it shows the final count once, clears the list and does not repost,
            // which ends the loop.
            if (cancelled) {
                scannedCountText.setText(String.format(getResources().getString(R.string.scan_file_number_label), scannedCount.get()));
                scannedFiles.clear();
                return;
            }
            // Only the main thread clears this list and the scan thread only appends, so an index
            // found below size here is still valid for the get.
            if (!scannedFiles.isEmpty()) {
                int size = scannedFiles.size();
                // When tickStep is above 1 the index can pass the end. For example, tickIndex 12
                // with 10 entries moves to 9 and reposts at once to show that last entry.
                if (tickIndex >= size) {
                    tickIndex = size - 1;
                    uiHandler.postDelayed(counterUpdater, 0L);
                    return;
                }
                currentFileText.setText(scannedFiles.get(tickIndex));
                scannedCountText.setText(String.format(getResources().getString(R.string.scan_file_number_label), tickIndex));
                if (tickIndex >= scannedCount.get()) {
                    uiHandler.postDelayed(counterUpdater, 100L);
                    return;
                } else {
                    tickIndex += tickStep;
                }
            }
            uiHandler.postDelayed(counterUpdater, 50L);
        }
    };
    /**
     * Main-thread loop that raises progress by one per tick. At 100 it shows the results and
     * cancels the scanners, which also ends counterUpdater.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            if (blackScanDone && fileScanDone && progress == 100) {
                // Clearing empties the counter's list. cancelScans then sets cancelled, so
                // counterUpdater's next run shows the final count and stops.
                scannedFiles.clear();
                showResults();
                cancelScans();
                return;
            }
            // Once both scans are done, speed up to finish the remaining progress
            if (blackScanDone && fileScanDone && tickStep == 1) {
                // The remaining ticks share about 10 s: at progress 60, 10000 / 40 = 250 ms per
                // tick. progress is below 100 here because it reaches 100 only through the
                // increment below after both flags are set, and the check above returns at 100.
                tickDelay = 10000 / (100 - progress);
                // The counter covers the entries not yet shown in about 180 ticks: 3600 remaining
                // gives a step of 20. This runs on the first tick after both scans finish, and
                // runs again only if the division gives 1.
                tickStep = (scannedCount.get() - tickIndex) / 180;
            }
            // While a scan runs the checks go in rising order, so the last match wins; progress 75
            // ends at 3000 ms.
            if ((!blackScanDone || !fileScanDone) && progress > 40) {
                tickDelay = 2000;
            }
            if ((!blackScanDone || !fileScanDone) && progress > 70) {
                tickDelay = 3000;
            }
            if ((!blackScanDone || !fileScanDone) && progress > 90) {
                tickDelay = 5000;
            }
            // At 99 with a scan still running, progress is held and the check reposts with no
            // delay, so the bar waits at 99 until both flags are set.
            if ((blackScanDone && fileScanDone) || progress != 99) {
                progress++;
                progressText.setText(String.valueOf(progress));
                progressHandler.postDelayed(progressTicker, tickDelay);
                return;
            }
            uiHandler.postDelayed(progressTicker, 0L);
        }
    };

    /**
     * Called once by progressTicker. With any threat it swaps the progress view for the list,
     * colors the header by whether blackItems has entries, gives the adapter both lists and
     * expands every group. With none it opens FullScanSafeActivity and finishes this screen.
     */
    private void showResults() {
        if (blackItems.size() + otherItems.size() > 0) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.scroll_layout);
            relativeLayout.setVisibility(View.INVISIBLE);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_layout);
            frameLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            frameLayout.setVisibility(View.VISIBLE);
            shieldIcon.setVisibility(View.VISIBLE);
            if (blackItems.size() > 0) {
                headerLayout.setBackgroundColor(Color.parseColor("#FFDA4453"));
            } else {
                headerLayout.setBackgroundColor(Color.parseColor("#FFFC9551"));
            }
            listView = (FloatingGroupExpandableListView) findViewById(R.id.listview);
            listView.setGroupIndicator(null);
            adapter = new FullScanAdapter(this, blackItems, otherItems, this);
            CleanAdapterWrapper wrapperAdapter = new CleanAdapterWrapper(adapter);
            listView.setAdapter(wrapperAdapter);

            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
            return;
        }
        Intent intent = new Intent(FullScanActivity.this, FullScanSafeActivity.class);
        startActivity(intent);
        finish();
    }

    private void handleSelected(List<ThreatInfo> list) {
        // The loop walks a copy, so it is not affected if the adapter's notify calls change the
        // list passed in.
        List<ThreatInfo> selection = new ArrayList<>();
        selection.addAll(list);

        // An empty selection only shows a message; the loop then does nothing and the count check
        // below still runs.
        if (selection.size() == 0) {
            Toast.makeText(this, getResources().getString(R.string.select_apps_first), Toast.LENGTH_SHORT).show();
        }
        for (ThreatInfo threatInfo : selection) {
            switch (threatInfo.riskLevel) {
                // A riskLevel of 1 opens the uninstall screen with request code 1, which
                // onActivityResult handles. A value of 2 or 3 deletes filePath, and 4 stores true
                // under filePath. Any other value is skipped.
                case 1:
                    Uri packageUri = Uri.parse("package:" + threatInfo.packageName);
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(packageUri);
                    adapter.notifyDelete(threatInfo);
                    startActivityForResult(intent, 1);
                    break;
                case 2:
                case 3:
                    FileScanner.deleteFile(this, threatInfo.filePath);
                    adapter.notifyRecord(threatInfo);
                    break;
                case 4:
                    AppHelper.setPreferences(this, threatInfo.filePath, true);
                    adapter.notifyRecord(threatInfo);
                    break;
            }
        }
        if (adapter.getTotalCount() == 0) {
            Intent intent = new Intent(FullScanActivity.this, FullScanSafeActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // The click listener hid the button; it comes back while the adapter still holds items.
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Stops all three scanners and sets cancelled, which ends both tickers and the small-file
     * loop. It is called after results are shown, on back and on destroy.
     */
    private void cancelScans() {
        installedAppScanner.cancel();
        fileScanner.cancelScan();
        apkScanner.cancel();
        cancelled = true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_full_scan);
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.full_scan_result));
        ((LinearLayout) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressText = (TextView) findViewById(R.id.scan_progress_text);
        scannedCountText = (TextView) findViewById(R.id.scan_file_number);
        currentFileText = (TextView) findViewById(R.id.current_file_path);
        shieldIcon = (ImageView) findViewById(R.id.shield_icon);
        headerLayout = (RelativeLayout) findViewById(R.id.whole_header_layout);
        actionButton = (Button) findViewById(R.id.bottom_button);
        ImageView leftRing = (ImageView) findViewById(R.id.left_half_circle);
        ImageView rightRing = (ImageView) findViewById(R.id.right_half_circle);
        // Every field the runnables use is set before the threads and tickers start below.
        // The file scan thread adds to it while the ticker reads and clears it.
        scannedFiles = Collections.synchronizedList(new ArrayList<String>());
        scannedCount = new AtomicInteger(0);
        uiHandler = new Handler();
        progressHandler = new Handler();
        tickIndex = 0;
        progress = 0;
        tickDelay = 1000;
        cancelled = false;
        blackScanDone = false;
        fileScanDone = false;
        // Both scan threads add to it at once.
        blackItems = new CopyOnWriteArrayList<>();
        apkScanner = new VirusScanner(this, null, this);
        installedAppScanner = new com.garbevan.cleaner.security.scanner.VirusScanner(this, getPackageManager(), this);
        fileScanner = new FileScanner(this, getPackageManager(), this);
        new Thread(fileScanTask).start();
        new Thread(blackScanTask).start();
        // Both tickers start on a later main-loop pass and keep reposting themselves until
        // cancelled is set.
        uiHandler.post(counterUpdater);
        progressHandler.post(progressTicker);
        leftRing.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_left));
        rightRing.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_right));
        shieldIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FullScanActivity.this, IgnorelistActivity.class);
                startActivity(intent);
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button stays hidden while the selection is handled; handleSelected shows it
                // again unless it moves on to FullScanSafeActivity.
                actionButton.setVisibility(View.GONE);
                handleSelected(adapter.getSelectedItems());
            }
        });
    }

    @Override
    protected void onDestroy() {
        cancelScans();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        cancelScans();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On returning from another screen, such as the uninstall screen or the ignore list, this
        // reloads the stored "black" records and passes them to the adapter.
        if (adapter != null) {
            RecordDatabase.getInstance().recordAndIgnoreRecord.removeMissingFiles();
            List<VirusScanResult> blackResults = RecordDatabase.getInstance().recordAndIgnoreRecord.queryBySafeType("black");
            adapter.addThreats(blackResults);
        }
    }

    /**
     * These callbacks are ignored here; the screen tracks progress through ScanFileDone and its
     * own tickers.
     */
    @Override
    public void ScanStart() {

    }

    @Override
    public void ScanAppDone() {

    }

    @Override
    public void ScanFileDone(String filePath) {
        // The path is appended before the count rises, so counterUpdater never reads a count above
        // the entries already in the list.
        scannedFiles.add(filePath);
        scannedCount.addAndGet(1);
    }

    @Override
    public void LocalScanNum(int scanCount) {

    }

    @Override
    public void checkButton(int status) {
        // A status of 2 gives the remove-all label, 0 gives select-all, and any other value gives
        // remove.
        if (status == 2) {
            actionButton.setText(getString(R.string.fullscan_remove_all));
        } else if (status == 0) {
            actionButton.setText(getString(R.string.fullscan_select_all));
        } else {
            actionButton.setText(getString(R.string.fullscan_remove));
        }
    }

    @Override
    public void checkContain(boolean containBlack) {
        if (containBlack) {
            headerLayout.setBackgroundColor(Color.parseColor("#FFDA4453"));
        } else {
            headerLayout.setBackgroundColor(Color.parseColor("#FFFC9551"));
        }
    }

    @Override
    public void groupExpand() {
        // Every group is collapsed and then expanded, so all groups end up open whatever state
        // they were in before.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.collapseGroup(i);
        }
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            // For example, pendingDeletes holds A, whose file is gone, and B, whose file remains.
            // B is taken out, pendingList becomes [B] after removeAll, deleteSelected acts on [A],
            // and B is put back.
            List<ThreatInfo> pendingList = new ArrayList<ThreatInfo>();
            pendingList.addAll(adapter.pendingDeletes);
            for (ThreatInfo threatInfo : pendingList) {
                // An entry whose file still exists was not removed yet, for example a cancelled
                // uninstall or one whose dialog is still open, so it is held out of
                // pendingDeletes. Only entries whose file is gone are removed by deleteSelected.
                if (new File(threatInfo.filePath).exists()) {
                    adapter.pendingDeletes.remove(threatInfo);
                }
            }
            pendingList.removeAll(adapter.pendingDeletes);
            adapter.deleteSelected();
            // The ones held out stay pending for the results still to come.
            adapter.pendingDeletes.addAll(pendingList);
        }
    }
}
