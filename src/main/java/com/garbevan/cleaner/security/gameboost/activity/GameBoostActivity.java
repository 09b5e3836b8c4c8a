/*
 * Shows the games marked for boosting in a grid and reports how much memory a boost freed. Each
 * resume starts GameBoostService and registers this activity as its GameBoostProxy callback, and
 * each pause calls StopBoost. The service reports available memory through GameBoostStart and then
 * GameBoostFinish, which turn the two readings into a percentage shown in statusText. A popup menu
 * item removes a game by writing boost "0" to RecordDatabase and reloading the grid. The boost
 * button places a home-screen shortcut to GameBoostHomeActivity.
 */
package com.garbevan.cleaner.security.gameboost.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.localeutil.ShortcutCreator;
import com.garbevan.cleaner.security.gameboost.adapter.AddGamesInAdapter;
import com.garbevan.cleaner.security.gameboost.service.GameBoostProxy;
import com.garbevan.cleaner.security.gameboost.service.GameBoostService;

import java.util.List;

public class GameBoostActivity extends BaseActivity implements GameBoostProxy {
    private List<AppInfo> games;
    private GridView gameGrid;
    private AddGamesInAdapter gameAdapter;
    /**
     * Kept for the life of this activity instance; onResume reapplies the disabled button look
     * from it.
     */
    private boolean boosted = false;
    private TextView statusText;
    private Button boostButton;
    /**
     * Readings from the start and finish callbacks; only their difference and startMem feed the
     * shown percentage.
     */
    private long startMem = 0;
    private long endMem = 0;
    private Handler handler;

    private List<AppInfo> loadGames() {
        return RecordDatabase.getInstance().boostRecord.queryBoostApps();
    }

    /**
     * From Android O on, the foreground variant is used because plain startService is restricted
     * there for background starts.
     */
    private void startBoostService() {
        Intent intent = new Intent(GameBoostActivity.this, GameBoostService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        GameBoostService.setCallback(this);
    }

    @Override
    public void GameBoostFinish(long availMem) {
        endMem = availMem;
        // The percentage starts at 31 and adds the freed share scaled to 70, using long division.
        // For example, start 2000 and end 2500 give 500*70/2000 = 17, so 48 is shown.
        long boostPercent = 31;
        try {
            // If GameBoostStart never ran, startMem is 0, the division throws ArithmeticException
            // and the catch leaves 31. A drop in memory makes the added share negative.
            boostPercent += (endMem - startMem) * 70 / startMem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final long shownPercent = boostPercent;
        // handler was created in onCreate on the main thread, so this post runs the view update
        // there whatever thread delivers the callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                statusText.startAnimation(animation);
                statusText.setText(String.format(getResources().getString(R.string.optimize_func), shownPercent + "%"));
            }
        });
    }

    @Override
    public void GameBoostStart(long availMem) {
        startMem = availMem;
    }

    private View.OnClickListener boostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ShortcutCreator shortcutCreator = new ShortcutCreator();
                Intent target = new Intent(GameBoostActivity.this, GameBoostHomeActivity.class);
                String tag = getResources().getString(R.string.boost_shortcut_name);
                shortcutCreator.createShortcut(GameBoostActivity.this, target, tag, R.drawable.boost_shortcut);
                // Reached only if createShortcut does not throw. Once the flag is true the button
                // is made unclickable, so in practice it only goes from false to true.
                boosted = !boosted;
                if (boosted) {
                    boostButton.setBackgroundResource(R.drawable.game_boost_btn_after);
                    boostButton.setClickable(false);
                }
                Toast.makeText(GameBoostActivity.this,
                        getResources().getString(R.string.boost_shortcut_toast), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                // Item id 0 removes the selected game from the boost list. It updates or inserts
                // boost "0" depending on whether a row for the package exists, then reloads the
                // grid from the database so the game disappears. Other ids return false.
                case 0:
                    AppInfo appInfo = gameAdapter.getSelectedApp();
                    appInfo.setBoost("0");
                    if (RecordDatabase.getInstance().boostRecord.exists(appInfo.getPackageName())) {
                        RecordDatabase.getInstance().boostRecord.updateBoost(appInfo.getPackageName(), "0");
                    } else {
                        RecordDatabase.getInstance().boostRecord.insertBoost(appInfo.getPackageName(), "0");
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            games = loadGames();
                            gameAdapter.setApps(games);
                            gameAdapter.notifyDataSetChanged();
                        }
                    });
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_boost);
        handler = new Handler();

        TextView tvTitle = findViewById(R.id.top_title);
        tvTitle.setText(getResources().getString(R.string.game_boost));

        LinearLayout layout = findViewById(R.id.top_return);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gameGrid = findViewById(R.id.game_gv);
        gameAdapter = new AddGamesInAdapter(this);
        gameAdapter.setMenuItemClickListener(menuItemClickListener);
        gameGrid.setAdapter(gameAdapter);

        statusText = findViewById(R.id.boost_status);
        statusText.setText(getResources().getString(R.string.strong_boost));

        boostButton = findViewById(R.id.game_boost_btn);
        boostButton.setOnClickListener(boostClickListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        // Stops the boost before the superclass pause; onResume starts a fresh run, so each
        // visible period gets its own boost.
        GameBoostService.StopBoost();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBoostService();
        games = loadGames();
        gameAdapter.setApps(games);
        gameAdapter.notifyDataSetChanged();
        if (boosted) {
            boostButton.setBackgroundResource(R.drawable.game_boost_btn_after);
            boostButton.setClickable(false);
        }
    }
}
