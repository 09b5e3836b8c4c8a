/*
 * Hosts two tab pages, an uninstaller list of user apps and a package manager view, in a ViewPager
 * with a fixed TabLayout. loadApps builds the user app list, hands it to the uninstaller page,
 * resets the size map and asks AppManagerUtil for sizes, which come back one package at a time
 * through getAppSize. The app list is reloaded at creation, one second after each pager scroll
 * settles, and one second after a result for request 99. The manager page reloads on resume, on
 * request 98 results, and on the first drag after isExport is true.
 */
package com.garbevan.cleaner.security.appmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.appmanager.adapter.TabPagerAdapter;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.appmanager.util.AppManagerProxy;
import com.garbevan.cleaner.security.appmanager.util.AppManagerUtil;
import com.garbevan.cleaner.security.appmanager.view.AmManagerView;
import com.garbevan.cleaner.security.appmanager.view.AmUninstallerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用程序管理
 * 模式选择界面
 */
public class AppManagerActivity extends BaseActivity implements AppManagerProxy {

    private List<String> titles = new ArrayList<>();
    private List<View> pages = new ArrayList<>();
    private AmUninstallerView uninstallerView;
    private AmManagerView managerView;
    private TabPagerAdapter pagerAdapter;
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private List<AppInfo> appList;
    private AppManagerUtil util;
    private HashMap<String, Long> sizeMap;
    /**
     * Static flag read and cleared on a pager drag; when it is true, that drag reloads the manager
     * page once.
     */
    public static boolean isExport = false;

    /**
     * 活动主体函数，程序入口
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);

        TextView title = (TextView) findViewById(R.id.titlebar_title);
        title.setText(getResources().getString(R.string.title_app_manager));

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.titlebar_back);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.am_tabs);
        viewPager = (ViewPager) findViewById(R.id.am_pager);

        inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the pager adapter receives them as free-standing pages; the
        // casts require these layouts' roots to be those view classes.
        uninstallerView = (AmUninstallerView) inflater.inflate(R.layout.page_am_uninstaller, null);
        managerView = (AmManagerView) inflater.inflate(R.layout.page_am_manager, null);

        pages.add(uninstallerView);
        pages.add(managerView);

        // Titles and pages match by index: position 0 is the uninstaller, position 1 the manager.
        titles.add(getResources().getString(R.string.am_tab_uninstaller));
        titles.add(getResources().getString(R.string.am_tab_apk_manager));

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(titles.get(0));
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        tab.setText(titles.get(1));
        tabLayout.addTab(tab);

        pagerAdapter = new TabPagerAdapter(titles, pages);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager removes existing tabs and rebuilds them from the adapter's page
        // titles, replacing the two tabs added above.
        tabLayout.setupWithViewPager(viewPager);

        loadApps();
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Each settle posts a fresh reload one second later; several quick settles
                    // queue several reloads, each replacing util, appList and sizeMap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadApps();
                        }
                    }, 1000);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    if (isExport) {
                        managerView.startLoading();
                        isExport = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        managerView.startLoading();
    }

    private void loadApps() {
        // A new util is made for each load; size results come back through this activity's
        // getAppSize.
        util = new AppManagerUtil(this, this);
        appList = util.getUserApps();
        uninstallerView.setList(appList);
        // The size map is replaced before sizes are requested, so callbacks fill a fresh map for
        // the current list.
        sizeMap = new HashMap<>();
        util.requestUserAppSizes();
    }

    @Override
    public void getAppSize(String packageName, long size) {
        // Each reported size is added and the whole map is pushed again, along with the app count;
        // a null list reports a count of 0.
        sizeMap.put(packageName, size);
        uninstallerView.setSize(sizeMap);
        uninstallerView.setAllInfo(appList == null ? 0L : appList.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 99 reloads user apps after a one-second delay; request 98 reloads the
            // manager page at once.
            case 99:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadApps();
                    }
                }, 1000);
                break;
            case 98:
                managerView.startLoading();
                break;
            default:
                break;
        }
    }
}
