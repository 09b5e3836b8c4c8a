/*
 * Shows a list of hot games in a FrameLayout and launches a game when its row is tapped. Each
 * constructor inflates the layout into this view and wires up a HotGameAdapter. setList gives the
 * adapter the list and posts the refresh through a Handler bound to the thread that created the
 * view. The click listener reads the same list, so setList must run before rows are tapped, and
 * row positions map directly to list indexes.
 */
package com.garbevan.cleaner.security.gameboost.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.garbevan.cleaner.security.aisecurity.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.lib.report.ReportBroadcaster;
import com.garbevan.cleaner.security.appinfo.AppInfo;
import com.garbevan.cleaner.security.gameboost.adapter.HotGameAdapter;

import java.util.List;

public class GbHotGameView extends FrameLayout {

    private View rootView;
    private Context context;
    private ViewGroup container;
    private Handler handler;
    private List<AppInfo> games;
    private HotGameAdapter adapter;

    public GbHotGameView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public GbHotGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public GbHotGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void initView() {
        container = this;
        // Inflating with this view as the parent attaches the layout's contents directly to it.
        rootView = View.inflate(context, R.layout.gb_fragment_hotgame, container);
        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        adapter = new HotGameAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HotGameClickListener());
        // Created here, so it posts to the looper of the thread that built the view.
        handler = new Handler();
    }

    public void setList(List<AppInfo> games) {
        this.games = games;
        adapter.setGames(this.games);
        // Posted so that setList can be called off the UI thread while the refresh still runs on
        // the view's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }


    private class HotGameClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            final AppInfo appInfo = games.get(position);
            // The package name is what gets launched and reported. Entries where it is empty are
            // ignored.
            if (appInfo != null && !TextUtils.isEmpty(appInfo.getPackageName())) {
                AppHelper.launchApp(context, appInfo.getPackageName());
                // The report tag "1" marks launches from this list; the my-games grid uses "0".
                ReportBroadcaster.getInstance(context).sendReport("1", appInfo.getPackageName());
            }
        }
    }

}
