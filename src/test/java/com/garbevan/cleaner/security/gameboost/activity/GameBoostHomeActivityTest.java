/*
 * Tests the game booster home screen that the pinned shortcut opens. resetStatics clears
 * process-wide singletons before each test, so neither test sees an earlier test's context or
 * files. clicks opens report.db read-only and returns each GAME_CLICK row as "type packageName".
 * The test checks the boost command and percentage, the My games grid, the launch and Add actions,
 * and that a tapped game is reported on both a first and a later visit.
 */
package com.garbevan.cleaner.security.gameboost.activity;

import static com.garbevan.cleaner.security.Fixtures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.garbevan.cleaner.security.Memory;
import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.MyApplication;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.lib.report.ReportBroadcaster;
import com.garbevan.cleaner.security.aisecurity.lib.report.ReportDatabase;
import com.garbevan.cleaner.security.gameboost.util.GameBoostUtil;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** J18: game booster home (the Game boost shortcut's target). */
@RunWith(RobolectricTestRunner.class)
public class GameBoostHomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so the first access to each singleton builds it again.
     */
    @Before
    public void resetStatics() {
        // process singletons that would still hold an earlier test's context and files
        ReflectionHelpers.setStaticField(GameBoostUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(ReportBroadcaster.class, "instance", null);
        ReportDatabase.Uninit();
    }

    private List<String> clicks() {
        List<String> rows = new ArrayList<>();
        // Opens a new read-only handle on each call and closes it before returning, so rows
        // written since the last call are seen and the file is not held open.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MyApplication.sFilesDir + "/report.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT type, packageName FROM GAME_CLICK", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getString(1));
        }
        c.close();
        db.close();
        return rows;
    }

    @Test
    public void myGamesListsBoostedGamesAndPercentAndReportsClicks() {
        GameBoostActivityTest.installGame(app, "com.example.chess", "Chess");
        RecordDatabase.getInstance().boostRecord.insertBoost("com.example.chess", "1");
        Memory.set(50, 200);
        // Only create() runs here, so the boost command issued there can be checked before the
        // later lifecycle steps and before Memory changes.
        ActivityController<GameBoostHomeActivity> controller = Robolectric.buildActivity(GameBoostHomeActivity.class).create();
        // 98% of 50 MiB available, in MiB; then 31 + (60 - 50) * 100 / 50
        assertEquals(MyApplication.sBoostExecutable + " 49", Memory.awaitBoost().replaceFirst("^\\S+ ", ""));
        // Changing the figure after the boost was issued sets the gain: 31 + (60 - 50) * 100 / 50
        // = 51.
        Memory.set(60, 200);
        // The rest of the lifecycle is run step by step after create().
        GameBoostHomeActivity activity = controller.start().postCreate(null).resume().visible().get();
        TabLayout tabs = activity.findViewById(R.id.boost_tabs);
        // Only one tab is expected.
        assertEquals(1, tabs.getTabCount());
        assertEquals("My games", tabs.getTabAt(0).getText().toString());
        TextView status = activity.findViewById(R.id.status);
        // The percentage arrives from the boost thread, so the test waits for the text instead of
        // reading it at once.
        idleUntil(() -> status.getText().toString().equals("RAM boosted by 51%"));

        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(List.of("Chess", "Add"), GameBoostActivityTest.titles(grid, R.id.mygame_title));
        // Position 0 is the boosted game; tapping it launches that package and queues a click
        // report.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("com.example.chess", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // Idling the main looper lets the report write finish before the database is read; the
        // row's type is 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0 com.example.chess"), clicks());

        // Position 1 is the Add tile, which opens AddInstalledActivity.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(AddInstalledActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a later visit (the first one left) still records clicks
        controller.pause().stop().destroy();
        // A second instance is built after the first was destroyed, to show click reporting still
        // works once the first visit is gone.
        GameBoostHomeActivity again = Robolectric.buildActivity(GameBoostHomeActivity.class).setup().get();
        GridView againGrid = again.findViewById(R.id.gridview);
        // The result is ignored; this only waits until the grid's rows are laid out before one is
        // clicked.
        GameBoostActivityTest.titles(againGrid, R.id.mygame_title);
        againGrid.performItemClick(againGrid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // One row from each visit.
        assertEquals(2, clicks().size());
        // let its boost thread end within this test
        TextView againStatus = again.findViewById(R.id.status);
        idleUntil(() -> againStatus.getText().toString().startsWith("RAM boosted by"));
    }
}
