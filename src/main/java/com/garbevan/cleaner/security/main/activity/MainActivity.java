/*
 * Runs the app's home screen: a status panel, a drawer menu and tiles that open the other feature
 * screens. The status panel is worked out from blacklist records in RecordDatabase and a stored
 * suspicious count, on create and again on every resume. The drawer menu turns integer action
 * codes into items with createMenuItem and back into navigation with handleMenuAction, so both
 * switches must agree on each code. At startup it also sends a request when the network is up and
 * asks for missing storage and phone-state permissions.
 */
package com.garbevan.cleaner.security.main.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.AppConstants;
import com.garbevan.cleaner.security.aisecurity.ScanScheduler;
import com.garbevan.cleaner.security.aisecurity.ServerRequestTask;
import com.garbevan.cleaner.security.aisecurity.ServerMessageTask;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.service.RateService;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.aisecurity.util.AdLoader;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.NetworkUtils;
import com.garbevan.cleaner.security.appmanager.activity.AppManagerActivity;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;
import com.garbevan.cleaner.security.clean.activity.CleanScanActivity;
import com.garbevan.cleaner.security.deepclean.activity.DeepCleanActivity;
import com.garbevan.cleaner.security.fullscan.activity.FullScanActivity;
import com.garbevan.cleaner.security.gameboost.activity.GameBoostActivity;
import com.garbevan.cleaner.security.main.adapter.MenuAdapter;
import com.garbevan.cleaner.security.menu.model.MenuItem2;
import com.garbevan.cleaner.security.scan.activity.DangerActivity;
import com.garbevan.cleaner.security.scan.activity.ScanVirusActivity;
import com.garbevan.cleaner.security.setting.activity.SetsActivity;
import com.garbevan.cleaner.security.wifiscan.activity.WifiActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are looked up in onCreate, and most methods here need them to be non-null first.
 */
public class MainActivity extends BaseActivity {
    /**
     * Holds the list the adapter shows, so a clicked position can be turned back into its action
     * code; it is swapped whole by refreshMenu.
     */
    private List<MenuItem2> menuItems;
    private MenuAdapter menuAdapter;
    private DrawerLayout drawerLayout = null;
    private ListView menuList = null;
    private LinearLayout statusLayout = null;
    private ImageView statusIcon = null;
    private TextView statusTitle = null;
    private TextView statusSummary = null;
    /**
     * Target of the link menu item (code 14); it is opened only when non-empty and not the literal
     * "0".
     */
    private String fallbackUrl;
    /**
     * Label of the link menu item; buildMenuItems also needs it to be non-empty and not "0" before
     * adding that item.
     */
    private String extraUrl;

    /**
     * Checked one by one in requestPermissions; the whole array is what gets passed to the
     * request.
     */
    private String[] askPers = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Rebuilt on each requestPermissions call and holds only the entries from askPers not yet
     * granted; an empty list means no request is made.
     */
    private List<String> needPers = new ArrayList<>();

    public MainActivity() {
        // Listener is built but never attached.
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Uri uri = Uri.parse("https://cleanerapp.example/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Maps a tapped drawer row back to its MenuItem2 by position in menuItems, so the adapter and
     * menuItems must hold the same list in the same order.
     */
    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MenuItem2 item = menuItems.get(position);
            // A null item is skipped, but the drawer still closes.
            if (item != null) {
                handleMenuAction(item.action);
            }
            drawerLayout.closeDrawer(menuList);
        }
    }


    /**
     * Returns null for any code with no case, such as 10 or 15, so callers should pass only the
     * listed codes. Most labels come from string resources, so this must run after the activity
     * has resources.
     */
    private MenuItem2 createMenuItem(int action) {
        MenuItem2 item = null;
        switch (action) {
            // Code 0 gives an item with a zero icon and an empty label, and it has no branch in
            // handleMenuAction, so tapping it only closes the drawer.
            case 0:
                String text = "";
                item = new MenuItem2(0, text, action);
                break;
            case 1:
                text = getResources().getString(R.string.menu_action1);
                item = new MenuItem2(R.drawable.menu_ic_action1, text, action);
                break;
            case 2:
                text = getResources().getString(R.string.menu_action2);
                item = new MenuItem2(R.drawable.menu_ic_action2, text, action);
                break;
            case 3:
                text = getResources().getString(R.string.menu_full_scan);
                item = new MenuItem2(R.drawable.menu_ic_full_scan, text, action);
                break;
            case 4:
                text = getResources().getString(R.string.menu_deep_clean);
                item = new MenuItem2(R.drawable.menu_ic_deep_clean, text, action);
                break;
            case 5:
                text = getResources().getString(R.string.menu_action5);
                item = new MenuItem2(R.drawable.menu_ic_action5, text, action);
                break;
            case 6:
                text = getResources().getString(R.string.menu_settings);
                item = new MenuItem2(R.drawable.menu_ic_settings, text, action);
                break;
            case 7:
                text = getResources().getString(R.string.menu_rate);
                item = new MenuItem2(R.drawable.menu_ic_rate, text, action);
                break;
            case 8:
                item = new MenuItem2(R.drawable.menu_ic_facebook, "Facebook", action);
                break;
            case 9:
                text = getResources().getString(R.string.menu_wifi);
                item = new MenuItem2(R.drawable.menu_ic_wifi, text, action);
                break;
            case 11:
                text = getResources().getString(R.string.title_app_manager);
                item = new MenuItem2(R.drawable.menu_ic_app_manager, text, action);
                break;
            case 12:
                text = getResources().getString(R.string.title_game_boost);
                item = new MenuItem2(R.drawable.menu_ic_game_boost, text, action);
                break;
            case 13:
                text = getResources().getString(R.string.title_action13);
                item = new MenuItem2(R.drawable.menu_ic_action13, text, action);
                break;
            case 14:
                // Uses extraUrl as the visible label, while handleMenuAction opens fallbackUrl for
                // the same code.
                item = new MenuItem2(R.drawable.menu_ic_link, extraUrl, action);
                break;
            default:
                break;
        }
        return item;
    }

    /**
     * Replaces the adapter's list and redraws it. Any exception is caught and printed, so a
     * failure leaves the old menu in place instead of crashing.
     */
    private void refreshMenu() {
        try {
            menuItems = buildMenuItems();
            menuAdapter.setItems(menuItems);
            menuAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts blacklist records whose package is not on the ignore list. For example, three "black"
     * records with one ignored package gives 2. An empty query gives 0.
     */
    private int countUnresolvedBlacklist() {
        List<VirusScanResult> dbList = RecordDatabase.getInstance().recordAndIgnoreRecord.queryBySafeType("black");
        int unresolved = 0;
        int total = dbList.size();
        for (int i = 0; i < total; i++) {
            String packageName = dbList.get(i).packageName;
            if (!RecordDatabase.getInstance().recordAndIgnoreRecord.isIgnored(packageName)) {
                unresolved += 1;
            }
        }
        return unresolved;
    }

    /**
     * Codes with no case here (0, 1, 2, 5, 13 and unknown values) do nothing. Each case starts a
     * new screen or outside action without finishing this activity.
     */
    private void handleMenuAction(int action) {
        Intent intent;
        switch (action) {
            case 3:
                intent = new Intent(MainActivity.this, FullScanActivity.class);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(MainActivity.this, DeepCleanActivity.class);
                startActivity(intent);
                break;
            case 6:
                intent = new Intent(MainActivity.this, SetsActivity.class);
                startActivity(intent);
                break;
            case 7:
                AppHelper.rateApp(MainActivity.this);
                intent = new Intent(this, RateService.class);
                // From API 26 the service is started as a foreground service, which obliges it to
                // call startForeground soon after starting; older versions use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                break;
            case 8:
                // Starting a VIEW intent throws if no app can handle it, so the exception is
                // caught and printed.
                try {
                    Uri uri = Uri.parse("https://cleanerapp.example/");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                intent = new Intent(MainActivity.this, WifiActivity.class);
                startActivity(intent);
                break;
            case 11:
                intent = new Intent(MainActivity.this, AppManagerActivity.class);
                startActivity(intent);
                break;
            case 12:
                intent = new Intent(MainActivity.this, GameBoostActivity.class);
                startActivity(intent);
                break;
            case 14:
                // Applies the same "non-empty and not '0'" rule that buildMenuItems uses for
                // showing this item.
                if (!TextUtils.isEmpty(fallbackUrl) && !fallbackUrl.equals("0")) {
                    try {
                        Uri uri2 = Uri.parse(fallbackUrl);
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                        startActivity(intent2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fixes the drawer order: the code 0 item, then the link item if it qualifies, then app
     * manager, game boost, full scan, deep clean, settings and rate. Codes 1, 2, 5, 8, 9 and 13
     * have cases in createMenuItem but are not added here.
     */
    private List<MenuItem2> buildMenuItems() {
        List<MenuItem2> list = new ArrayList<>();

        MenuItem2 item = createMenuItem(0);
        list.add(item);

        // Both URL fields must pass the check. If either is empty or "0", the link row is left out
        // and every later row moves up one position.
        if (!TextUtils.isEmpty(extraUrl) && !extraUrl.equals("0")) {
            if (!TextUtils.isEmpty(fallbackUrl) && !fallbackUrl.equals("0")) {
                MenuItem2 item2 = createMenuItem(14);
                list.add(item2);
            }
        }

        item = createMenuItem(11);
        list.add(item);
        item = createMenuItem(12);
        list.add(item);
        item = createMenuItem(3);
        list.add(item);
        item = createMenuItem(4);
        list.add(item);
        item = createMenuItem(6);
        list.add(item);
        item = createMenuItem(7);
        list.add(item);

        return list;
    }


    /**
     * Picks one of four looks for the status panel. With first-scan still true and no unresolved
     * blacklist entries, it shows the risk look with the first-scan summary, whatever the
     * suspicious count. Otherwise the order is: unresolved entries give danger, then a suspicious
     * count gives risk, and if neither, safe.
     */
    private void updateStatusView() {
        int unresolved = countUnresolvedBlacklist();
        boolean isFirstScan = AppHelper.getPreferences(this, "SETTING_IS_FIRST_SCAN", true);
        if (isFirstScan && unresolved == 0) {
            statusIcon.setBackgroundResource(R.drawable.main_status_icon_warning);
            statusTitle.setText(getResources().getString(R.string.main_status_risk));
            statusSummary.setText(getResources().getString(R.string.main_status_first_scan));
            statusLayout.setBackground(getResources().getDrawable(R.drawable.main_status_bg_warning));
        } else {
            int suspicious = AppHelper.getPreferences(this, "SUSPICIOUS_COUT", 0);
            if (unresolved != 0) {
                statusIcon.setBackgroundResource(R.drawable.main_status_icon_warning);
                statusTitle.setText(getResources().getString(R.string.main_status_danger));
                // The issue total adds both counts: 2 unresolved and 3 suspicious shows "5" in the
                // issues string.
                statusSummary.setText(String.format(getResources().getString(R.string.main_status_issues),
                        String.valueOf(unresolved + suspicious)));
                statusLayout.setBackground(getResources().getDrawable(R.drawable.main_status_bg_danger));
            } else if (suspicious != 0) {
                statusIcon.setBackgroundResource(R.drawable.main_status_icon_warning);
                statusTitle.setText(getResources().getString(R.string.main_status_risk));
                statusSummary.setText(String.format(getResources().getString(R.string.main_status_issues),
                        String.valueOf(suspicious)));
                statusLayout.setBackground(getResources().getDrawable(R.drawable.main_status_bg_warning));
            } else {
                statusIcon.setBackgroundResource(R.drawable.main_status_icon_safe);
                statusTitle.setText(getResources().getString(R.string.main_status_safe));
                statusSummary.setText(getResources().getString(R.string.main_status_safe_summary));
                statusLayout.setBackground(getResources().getDrawable(R.drawable.main_status_bg_safe));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_home);
        new AdLoader(this).load();
        ImageView shieldImageView = findViewById(R.id.main_shield);
        LinearLayout boostLayout = findViewById(R.id.main_boost);
        LinearLayout sweepLayout = findViewById(R.id.main_clean);
        LinearLayout wifiScanLayout = findViewById(R.id.main_wifi);
        statusLayout = findViewById(R.id.main_status_panel);
        statusIcon = findViewById(R.id.main_status_icon);
        statusTitle = findViewById(R.id.main_status_title);
        statusSummary = findViewById(R.id.main_status_summary);

        // setFlags replaces the paint's whole flag set with underline alone instead of adding to
        // it.
        statusSummary.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        LinearLayout menuBtn = findViewById(R.id.main_menu_btn);
        // Runs only after the four status views are assigned above, since it writes to all of
        // them.
        updateStatusView();

        final Animation scanAni = AnimationUtils.loadAnimation(this, R.anim.main_shield_anim);
        shieldImageView.startAnimation(scanAni);

        drawerLayout = findViewById(R.id.main_drawer);
        menuList = findViewById(R.id.main_menu_list);

        // The adapter is created here, and refreshMenu at the end fills it. A refresh before this
        // point would throw and be swallowed by refreshMenu's catch.
        menuAdapter = new MenuAdapter(this);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new MenuItemClickListener());

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });


        shieldImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ScanVirusActivity.class);
                // setFlags replaces any existing intent flags; this one suppresses the transition
                // animation for the scan screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        boostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BoostActivity.class);
                startActivity(intent);
            }
        });


        sweepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CleanScanActivity.class);
                startActivity(intent);
            }
        });

        wifiScanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WifiActivity.class);
                startActivity(intent);
            }
        });


        // The request is sent only when a network is connected, and on no later retry. The two
        // hash constants go in as the "hash" and "chash" parameters.
        if (NetworkUtils.isNetworkConnected(this)) {
            ServerRequestTask.Request request = new ServerRequestTask.Request("https://cleanerapp.example/update", 1);
            request.params.put("hash", AppConstants.sApkMd5);
            request.params.put("chash", AppConstants.sCertMd5);
            // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
            // queueing on the default serial executor.
            new ServerMessageTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                    , new ServerRequestTask.Request[]{request});
        }
        LinearLayout resultEntry = findViewById(R.id.main_result_entry);
        resultEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isFirstScan = AppHelper.getPreferences(MainActivity.this, "SETTING_IS_FIRST_SCAN", true);
                Intent newIntent;
                // Uses the same test as the first branch of updateStatusView. So when only
                // suspicious items exist after the first scan, the tap still opens DangerActivity.
                if (isFirstScan && countUnresolvedBlacklist() == 0) {
                    newIntent = new Intent(MainActivity.this, ScanVirusActivity.class);
                } else {
                    newIntent = new Intent(MainActivity.this, DangerActivity.class);
                }
                startActivity(newIntent);
            }
        });

        // These two calls come last, so the views, adapter and listeners exist before the
        // permission dialog or the menu fill can touch them.
        requestPermissions();
        refreshMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to the request code 100 used in requestPermissions.
        if (100 == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
            }
        }
    }


    /**
     * Runtime permission checks apply only from API 23. Before that, permissions are granted at
     * install and nothing is asked. When any permission is missing, the request covers all of
     * askPers under code 100.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            needPers.clear();
            for (int i = 0; i < askPers.length; i++) {
                int result = ContextCompat.checkSelfPermission(this, askPers[i]);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    needPers.add(askPers[i]);
                }
            }
            if (needPers.size() > 0) {
                ActivityCompat.requestPermissions(this, askPers, 100);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so on first launch the status is computed twice. After
        // that it reflects results recorded while other screens were in front.
        updateStatusView();
        // Runs on every return to the foreground, with endScan always called before setAlarm.
        ScanScheduler.endScan(MainActivity.this);
        ScanScheduler.setAlarm(MainActivity.this);
    }
}
