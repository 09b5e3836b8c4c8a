/*
 * Shows details of an app file described by the AppShowRecord extra of the launching intent. These
 * are the label, version and icon read from the archive by PackageManager, its stored size, and
 * the memory used by a running service of the same package, plus buttons to open that app, boost
 * or deep clean. onCreate wires the fixed buttons and the ad list once, while onResume reads the
 * current intent on every resume. onNewIntent swaps in a newer intent, so a relaunch into this
 * instance shows the new record. Any failure to read the archive sends the user to MainActivity
 * and closes this screen.
 */
package com.garbevan.cleaner.security.aisecurity.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.aisecurity.R;
import com.garbevan.cleaner.security.aisecurity.util.AdLoader;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.aisecurity.struct.AppShowRecord;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;
import com.garbevan.cleaner.security.deepclean.activity.DeepCleanActivity;
import com.garbevan.cleaner.security.main.activity.MainActivity;

import java.util.List;

public class AppShowActivity extends BaseActivity {

    /**
     * These are filled by loadApkInfo and getMemoryUsage during onResume; onResume tests the empty
     * name and version to detect an unreadable archive.
     */
    private Drawable appIcon = null;
    private String appName = "";
    private String versionName = "";
    private String versionCode = "";
    private long memoryUsage = 0;
    private long storageSize = 0;

    private void setupAppList() {
        LinearLayout layout = findViewById(R.id.layout_app_ad);
        // The loader is started before showIn is given the target layout.
        AdLoader adLoader = new AdLoader(this);
        adLoader.start();// 开始
        adLoader.showIn(layout);
    }


    private void loadApkInfo(String apkPath) {
        // The placeholder is set first, so appIcon has a value even when the archive cannot be
        // read.
        appIcon = getResources().getDrawable(R.mipmap.file_apk_box);
        if (apkPath == null) {
            backToMain();
            return;
        }

        try {
            PackageManager packageManager = this.getPackageManager();
            if (packageManager == null) {
                backToMain();
                return;
            }

            // Returns null for a file that is not a readable package; then nothing is filled in,
            // and onResume sees the empty name and version.
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);

            if (packageInfo != null) {
                final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // An archive's ApplicationInfo carries no source paths, so both are pointed at the
                // file to let the label and icon below be loaded from its resources.
                applicationInfo.sourceDir = apkPath;
                applicationInfo.publicSourceDir = apkPath;
                appName = packageManager.getApplicationLabel(applicationInfo).toString();
                versionName = packageInfo.versionName;
                versionCode = String.valueOf(packageInfo.versionCode);
                try {
                    appIcon = applicationInfo.loadIcon(packageManager);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    backToMain();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            backToMain();
        }
    }


    /**
     * Looks through at most 100 running services and, for the first one whose package matches,
     * returns the Dalvik private dirty figure of that service's process. It returns 0 when the
     * package has no running service, when the list is null or when anything throws, and onResume
     * shows a failure text for 0.
     */
    private long getMemoryUsage(String packageName) {
        try {
            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(100);

            if (list == null) return 0;

            for (ActivityManager.RunningServiceInfo info : list) {
                String name = info.service.getPackageName();
                if (name == null || name.length() <= 0) {
                    continue;
                }
                if (name.equals(packageName)) {
                    // One pid is passed, so the result array has exactly one entry.
                    int used = activityManager.getProcessMemoryInfo(new int[]{info.pid})[0].dalvikPrivateDirty;
                    return used;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Finishing here keeps Back from returning to this screen; callers check isFinishing
     * afterwards to stop their own work.
     */
    private void backToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        ImageView homeView = (ImageView) findViewById(R.id.top_layout_home);
        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppShowActivity.this.finish();
            }
        });

        LinearLayout boostLayout = (LinearLayout) findViewById(R.id.layout_app_booster);
        boostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppShowActivity.this, BoostActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout cleanLayout = (LinearLayout) findViewById(R.id.layout_app_clean);
        cleanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppShowActivity.this, DeepCleanActivity.class);
                startActivity(intent);
            }
        });

        setupAppList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads getIntent and runs after onNewIntent, so storing the new intent here
        // makes the next onResume show the new record.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        if (intent == null) {
            backToMain();
            return;
        }

        try {
            Parcelable parcelable = getIntent().getParcelableExtra("AppShowRecord");
            // A missing or foreign extra leaves the screen as laid out, without going back to the
            // main screen.
            if (parcelable == null || !(parcelable instanceof AppShowRecord)) return;
            AppShowRecord appShowRecord = (AppShowRecord) parcelable;

            storageSize = appShowRecord.size;

            String apkPath = appShowRecord.filePath;
            final String packageName = appShowRecord.packageName;

            loadApkInfo(apkPath);
            // loadApkInfo has already gone back to the main screen if it could not read the app.
            if (isFinishing()) return;
            // The package name is for display and for the launch button.
            memoryUsage = getMemoryUsage(packageName);

            // Both are empty when getPackageArchiveInfo returned null, as for a file that is not a
            // package; the user is then sent back.
            if (appName.length() == 0 && versionName.length() == 0) {
                backToMain();
                return;
            }

            String version = getResources().getString(R.string.str_version) + " " + versionName;
            // For versionName "1.2" and versionCode 5, the line reads the version label, then "1.2
            // (5)".
            if (versionCode != null && versionCode.length() > 0) {
                version += " (" + versionCode + ")";
            }

            //Init data
            ImageView appView = (ImageView) findViewById(R.id.app_img);
            appView.setBackground(appIcon);

            TextView textView = (TextView) findViewById(R.id.app_name);
            textView.setText(appName);

            textView = (TextView) findViewById(R.id.app_version);
            textView.setText(version);

            textView = (TextView) findViewById(R.id.app_package);
            textView.setText(packageName);

            Button btn_open = (Button) findViewById(R.id.btn_open);
            btn_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is null when the package is not installed or has no launcher activity,
                    // so for an uninstalled archive the button does nothing.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });

            TextView memoryText = (TextView) findViewById(R.id.app_mem);
            TextView storageText = (TextView) findViewById(R.id.app_storage);

            String storageTitle = getResources().getString(R.string.str_app_storage) + "： ";
            storageTitle += SizeFormatter.makeSizeToString(storageSize);

            storageText.setText(storageTitle);

            String memoryTitle = getResources().getString(R.string.str_about_memory) + "： ";
            // In getMemoryUsage, 0 means "not found or failed", so the failure text is shown
            // instead of a size.
            if (memoryUsage > 0) {
                memoryTitle += SizeFormatter.makeSizeToString(memoryUsage);
            } else {
                memoryTitle += getResources().getString(R.string.str_doing_fail);
            }

            memoryText.setText(memoryTitle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
