/*
 * Hosts a single-tab pager whose only page is a GbMyGameView showing the boosted games and a boost
 * percentage. onCreate builds the tab and page, shows the boosting state and starts a thread that
 * fetches the percentage from GameBoostUtil. onResume refreshes the game list from RecordDatabase,
 * and onDestroy stops the spinner and unregisters the report receiver.
 */
package com.garbevan.cleaner.security.gameboost.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.lib.report.ReportBroadcaster;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.gameboost.adapter.GamePagerAdapter;
import com.garbevan.cleaner.security.gameboost.util.GameBoostUtil;
import com.garbevan.cleaner.security.gameboost.view.GbMyGameView;

import java.util.ArrayList;
import java.util.List;

public class GameBoostHomeActivity extends BaseActivity {

    private GbMyGameView myGameView;
    private TabLayout tabLayout;
    private  ViewPager viewPager;
    private LayoutInflater inflater;
    private GamePagerAdapter pagerAdapter;
    private List<String> titles = new ArrayList<String>();
    private List<View> views = new ArrayList<View>();
    /**
     * Default of 31 until the loader thread replaces it with GameBoostUtil's value.
     */
    private long boostPercent = 31;

    private List<AppInfo> loadAppList(){
            return RecordDatabase.getInstance().boostRecord.queryBoostApps();
    }

    /**
     * Runs on the plain thread started at the end of onCreate, so getBoostPercent does not block
     * the UI. The result is stored in the field and passed straight to the view.
     */
    private class BoostInfoLoader implements Runnable{
        @Override
        public void run() {
            boostPercent = GameBoostUtil.getInstance(GameBoostHomeActivity.this).getBoostPercent();
            myGameView.setBoostInfo(boostPercent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_boost_home);
        ReportBroadcaster.getInstance(this);
        tabLayout = findViewById(R.id.boost_tabs);
        viewPager = findViewById(R.id.boost_content);
        inflater = LayoutInflater.from(this);

        myGameView = (GbMyGameView) inflater.inflate(R.layout.view_gb_mygame, null);
        views.add(myGameView);
        titles.add(getResources().getString(R.string.my_game));

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(titles.get(0));
        tabLayout.addTab(tab);

        pagerAdapter = new GamePagerAdapter(titles, views);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager clears the tabs and recreates them from the pager adapter, so the
        // hand-built tab above does not survive it.
        tabLayout.setupWithViewPager(viewPager);
        myGameView.showBoosting();
        new Thread(new BoostInfoLoader()).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myGameView.stopSpinner();
        // Pairs with the ReportBroadcaster.getInstance(this) call in onCreate.
        ReportBroadcaster.unRegisterGameReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        myGameView.setAddList(loadAppList());
    }
}
