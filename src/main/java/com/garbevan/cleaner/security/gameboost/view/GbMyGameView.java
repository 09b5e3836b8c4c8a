/*
 * Shows the user's games in a grid with a trailing add item, plus a boost status area that moves
 * from a spinner to a result message. showBoosting starts the spinner, setBoostInfo or stopSpinner
 * end it, and setAddList replaces the games. All of them post their view work through a Handler
 * created with the view, so they may be called from other threads. Tapping a game launches it and
 * sends a report tagged "0", and tapping the position just past the last game opens
 * AddInstalledActivity. setAddList must run before the grid is tapped, because the listener
 * indexes into the same list.
 */
package com.garbevan.cleaner.security.gameboost.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.cleaner.security.aisecurity.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.lib.report.ReportBroadcaster;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.gameboost.activity.AddInstalledActivity;
import com.garbevan.cleaner.security.gameboost.adapter.MyGameAdapter;

import java.util.List;

public class GbMyGameView extends FrameLayout {

    private View rootView;
    private Context context;
    private ViewGroup container;
    private Handler handler;
    private List<AppInfo> games;
    private MyGameAdapter adapter;

    private FrameLayout loadingLayout;

    private ImageView spinnerIcon;
    private ImageView doneIcon;
    private TextView statusText;
    /**
     * Starts at 31, the same base the boost percentage uses, until setBoostInfo replaces it.
     */
    private long boostPercent = 31;

    private RotateAnimation spinAnimation;
    private RotateAnimation fastSpinAnimation;
    private AlphaAnimation fadeAnimation;

    public GbMyGameView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public GbMyGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public GbMyGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Clears only the spinner's rotation; the loading area and the status text stay as they are.
     */
    public void stopSpinner() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                spinnerIcon.clearAnimation();
            }
        });
    }

    /**
     * Posted, so it can be called from a worker thread. After 1000 ms the fast spin replaces the
     * first spin, so only the first of that spin's two turns plays; not if stopSpinner or
     * setBoostInfo cleared the spin meanwhile.
     */
    public void showBoosting() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusText.setText(getResources().getString(R.string.boosting));
                doneIcon.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                spinnerIcon.startAnimation(spinAnimation);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        if (spinnerIcon.getAnimation() == spinAnimation)
                            spinnerIcon.startAnimation(fastSpinAnimation);

                    }
                }, 1000);
            }
        });
    }

    public void initView() {
        container = this;
        rootView = View.inflate(context, R.layout.gb_fragment_mygame, container);
        GridView gridView = (GridView) rootView.findViewById(R.id.gridview);
        adapter = new MyGameAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new MyGameClickListener());
        loadingLayout = (FrameLayout) rootView.findViewById(R.id.loading);
        spinnerIcon = (ImageView) rootView.findViewById(R.id.spinner);
        doneIcon = (ImageView) rootView.findViewById(R.id.done);
        statusText = (TextView) rootView.findViewById(R.id.status);
        handler = new Handler();

        // Two turns of one second each around the icon's centre, accelerating, and it holds the
        // final angle.
        spinAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatCount(1);
        spinAnimation.setFillAfter(true);
        spinAnimation.setInterpolator(new AccelerateInterpolator());

        // One turn every 100 ms at constant speed with no end; it runs until cleared.
        fastSpinAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        fastSpinAnimation.setDuration(100);
        fastSpinAnimation.setRepeatCount(RotateAnimation.INFINITE);
        fastSpinAnimation.setFillAfter(true);
        fastSpinAnimation.setInterpolator(new LinearInterpolator());

        // Fades the status text in over one second and keeps it fully visible afterwards.
        fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setFillAfter(true);
    }

    public void setAddList(List<AppInfo> games) {
        this.games = games;
        // The adapter and the click listener share this list, so the listener's indexes match the
        // grid's positions for games.
        adapter.setApps(this.games);
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * The percent goes into a field that is read only when the posted work runs, so two calls
     * landing before it runs both show the later value. Example: 51 shows the ram_boosted text
     * with "51%".
     */
    public void setBoostInfo(long percent) {
        this.boostPercent = percent;
        handler.post(new Runnable() {
            @Override
            public void run() {
                doneIcon.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                spinnerIcon.clearAnimation();
                statusText.startAnimation(fadeAnimation);
                statusText.setText(String.format(getResources().getString(R.string.ram_boosted),
                        boostPercent + "%"));
            }
        });
    }


    private class MyGameClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // The item after the last game opens the screen for adding installed games
            if (position == games.size()) {
                Intent intent = new Intent(context, AddInstalledActivity.class);
                context.startActivity(intent);
            } else {
                // Only null entries are skipped here; the package name is passed on as it is.
                final AppInfo appInfo = games.get(position);
                if (appInfo != null) {
                    AppHelper.launchApp(context, appInfo.getPackageName());
                    ReportBroadcaster.getInstance(context).sendReport("0", appInfo.getPackageName());
                }
            }
        }
    }

}
