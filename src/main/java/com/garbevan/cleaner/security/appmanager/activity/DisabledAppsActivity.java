/*
 * Lists disabled system apps with their sizes, showing a spinning icon while a worker thread loads
 * them. Each resume hides the list, starts the spinner and runs DisabledAppsLoader, which fetches
 * the apps, starts size requests and then posts message 1 to the main-thread handler. That handler
 * fills the adapter in enable mode and swaps the spinner for the list. Sizes arriving through
 * getAppSize update the adapter directly, and tapping a row opens an info dialog for that app in
 * enable mode.
 */
package com.garbevan.cleaner.security.appmanager.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.appmanager.adapter.PreinstalledAdapter;
import com.garbevan.cleaner.security.appmanager.dialog.PreinstalledInfoDialog;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.appmanager.struct.AppsEnableType;
import com.garbevan.cleaner.security.appmanager.util.AppManagerProxy;
import com.garbevan.cleaner.security.appmanager.util.AppManagerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序管理
 * 显示已禁用系统应用列表
 */
public class DisabledAppsActivity extends BaseActivity implements AppManagerProxy {

    private RotateAnimation spinAnimation;
    /**
     * Created in onCreate on the main thread, so the no-argument Handler delivers the loader's
     * message on the main looper.
     */
    private DisabledAppsResultHandler handler;
    private ImageView loadingIcon;
    private List<AppInfo> apps;
    private ListView listView;
    private Map<String, Long> sizes;
    private PreinstalledAdapter adapter;

    //活动主体函数，程序入口
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disabled_apps);

        TextView title = (TextView) findViewById(R.id.titlebar_title);
        title.setText(getResources().getString(R.string.am_title_disabled));

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.titlebar_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingIcon = (ImageView) findViewById(R.id.disabled_loading);
        listView = (ListView) findViewById(R.id.disabled_list);
        // Blocks focus on row children so that row taps reach the item click listener.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        listView.setOnItemClickListener(new DisabledAppsItemClickListener());
        adapter = new PreinstalledAdapter(this);
        listView.setAdapter(adapter);

        handler = new DisabledAppsResultHandler();
        // One full turn about the icon's centre every 500 ms, repeating until cleared when loading
        // ends.
        spinAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(500);
        spinAnimation.setFillAfter(true);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        loadingIcon.setAnimation(spinAnimation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        listView.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.startAnimation(spinAnimation);
        // A new loader thread starts on every resume, even if an earlier one is still running.
        Thread thread = new Thread(new DisabledAppsLoader());
        thread.start();
    }

    private class DisabledAppsResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Reads apps as assigned on the worker thread. The message is sent only after loadApps
            // returns; sizes that came back before it are applied here.
            if (msg.what == 1) {
                adapter.setApps(apps);
                adapter.updateSizes(sizes);
                adapter.setEnableType(AppsEnableType.TYPE_ENABLE);
                adapter.notifyDataSetChanged();

                listView.setVisibility(View.VISIBLE);
                loadingIcon.setVisibility(View.GONE);
                loadingIcon.clearAnimation();
            }
        }
    }

    private class DisabledAppsLoader implements Runnable {
        @Override
        public void run() {
            loadApps();
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    private class DisabledAppsItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // apps.get(position) relies on the adapter showing this same list, which each load
            // replaces.
            Dialog dialog = new PreinstalledInfoDialog(DisabledAppsActivity.this, apps.get(position), AppsEnableType.TYPE_ENABLE);
            // No dialog is shown once the activity is finishing, since its window is going away.
            if (!DisabledAppsActivity.this.isFinishing()) {
                dialog.show();
            }
        }
    }

    private void loadApps() {
        AppManagerUtil util = new AppManagerUtil(this, this);
        // Runs on the worker thread; apps and sizes are written here and read later on the main
        // thread.
        apps = util.getDisabledSystemApps();
        sizes = new HashMap<>();
        util.requestDisabledAppSizes();
    }

    @Override
    public void getAppSize(String packageName, long size) {
        // Adds the size and pushes the whole map to the adapter; until the load message arrives,
        // the handler will apply this same map again.
        sizes.put(packageName, size);
        adapter.updateSizes(sizes);
    }
}
