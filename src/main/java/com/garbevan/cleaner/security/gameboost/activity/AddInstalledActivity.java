/*
 * Lists the recorded apps whose boost flag is exactly "0" so the user can pick games to add. The
 * list is rebuilt from AppManagerUtil on every resume and handed to the single AddInstalledAdapter
 * that onCreate creates.
 */
package com.garbevan.cleaner.security.gameboost.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.appmanager.util.AppManagerUtil;
import com.garbevan.cleaner.security.gameboost.adapter.AddInstalledAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddInstalledActivity extends BaseActivity {


    private List<AppInfo> installedApps;
    private AddInstalledAdapter adapter;

    /**
     * Keeps only recorded apps whose boost value equals "0" and skips null entries. No recorded
     * apps gives an empty list, not null.
     */
    private List<AppInfo> loadInstalledApps() {
        List<AppInfo> tempList = new ArrayList<>();
        for (AppInfo appInfo : new AppManagerUtil(this).getRecordedApps()) {
            if (appInfo == null) continue;
            if (appInfo.getBoost().equals("0")) {
                tempList.add(appInfo);
            }
        }
        return tempList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_installed);

        TextView tvTitle = findViewById(R.id.top_title);
        tvTitle.setText(getResources().getString(R.string.add_app));

        LinearLayout layout = findViewById(R.id.top_return);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ListView lv = findViewById(R.id.app_list);
        adapter = new AddInstalledAdapter(this);
        lv.setAdapter(adapter);
    }

    /**
     * Reloads on each resume so apps whose flag changed elsewhere drop out. It relies on onCreate
     * having already built the adapter, which the lifecycle order ensures.
     */
    @Override
    protected void onResume() {
        super.onResume();
        installedApps = loadInstalledApps();
        adapter.setApps(installedApps);
        adapter.notifyDataSetChanged();
    }
}
