/*
 * Drives the game boost flow end to end under Robolectric. installGame registers a launchable app
 * with the shadow package manager and records it as a user app. titles waits for layout and then
 * reads each visible row's title. startedService finds the Intent the screen used to start
 * GameBoostService, so a test can build that service itself and watch the result reach the status
 * text. One test adds, launches, boosts and pins a game; the other removes a game and leaves the
 * screen while a boost is running.
 */
package com.garbevan.cleaner.security.gameboost.activity;

import static com.garbevan.cleaner.security.Fixtures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garbevan.cleaner.security.Memory;
import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.appmanager.util.AppManagerUtil;
import com.garbevan.cleaner.security.gameboost.service.GameBoostService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J17: game boost (GameBoostActivity, AddInstalledActivity, GameBoostService). */
@RunWith(RobolectricTestRunner.class)
public class GameBoostActivityTest {

    /**
     * The Robolectric application, whose shadow tracks started activities and services and holds
     * the fake package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** An installed user app with a launcher activity, recorded in appicon as J23 does. */
    static void installGame(Application app, String pkg, String label) {
        // Both the PackageInfo and its ApplicationInfo carry the package name, so lookups through
        // either one find the app.
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(pi);
        // A MAIN/LAUNCHER filter on pkg.Main makes the package launchable, which the tests rely on
        // when a tapped game tile has to start an activity in this package.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        AppInfo info = new AppInfo();
        info.setPackageName(pkg);
        info.setAppName(label);
        // The install date and version are fixed values; only the package name and label are
        // checked later.
        info.setInstallDate("0");
        info.setVersionName("1.0");
        // Recording the app with the user type is what puts it in AddInstalledActivity's list,
        // where both installed games appear in the order they were installed.
        RecordDatabase.getInstance().appIconRecord.insertAppInfo(info, AppManagerUtil.APPMANAGER_USER_TYPE);
    }

    /** The titles of the laid-out rows of a grid or list. */
    static List<String> titles(ViewGroup grid, int titleId) {
        // Rows exist as children only after a layout pass, so this waits until none is pending;
        // callers also use it just to let a list rebind after a click.
        idleUntil(() -> !grid.isLayoutRequested());
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, so the result covers the visible rows, not the
        // adapter's full count.
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    private Intent startedService() {
        // Returns the first started service Intent aimed at GameBoostService and fails the test if
        // there is none.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent().getClassName().equals(GameBoostService.class.getName())) {
                return i;
            }
        }
        throw new AssertionError("GameBoostService not started");
    }

    @Test
    public void addedGameIsListedLaunchedAndBoosted() {
        installGame(app, "com.example.chess", "Chess");
        installGame(app, "com.example.race", "Race");
        // setup() runs create, start, resume and visible, so the grid is already filled.
        ActivityController<GameBoostActivity> controller = Robolectric.buildActivity(GameBoostActivity.class).setup();
        GameBoostActivity activity = controller.get();
        ViewGroup grid = activity.findViewById(R.id.game_gv);
        assertEquals("Game Boost", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
        // With no game recorded yet, the grid holds only the Add tile.
        assertEquals(List.of("Add"), titles(grid, R.id.game_title));

        // the add tile opens the installed user apps; adding one records it as a game
        grid.getChildAt(0).findViewById(R.id.game_icon).performClick();
        // The Intent the Add tile started is reused to build AddInstalledActivity, so that screen
        // starts exactly as the tile asked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        AddInstalledActivity add = Robolectric.buildActivity(AddInstalledActivity.class, next).setup().get();
        ViewGroup list = add.findViewById(R.id.app_list);
        assertEquals(List.of("Chess", "Race"), titles(list, R.id.game_installed_title));
        // Row 0 is Chess; adding it should disable only its own button.
        list.getChildAt(0).findViewById(R.id.add_game_installed).performClick();
        // The result is ignored; the call only waits for the list to relayout after the click.
        titles(list, R.id.game_installed_title);
        assertFalse(list.getChildAt(0).findViewById(R.id.add_game_installed).isEnabled());
        assertTrue(list.getChildAt(1).findViewById(R.id.add_game_installed).isEnabled());

        // Pausing and resuming reloads the grid, and the added game then comes before the Add
        // tile.
        controller.pause().resume();
        assertEquals(List.of("Chess", "Add"), titles(grid, R.id.game_title));
        grid.getChildAt(0).findViewById(R.id.game_icon).performClick();
        assertEquals("com.example.chess", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // the service boosts with the available MiB and the screen shows the gain
        Memory.set(40, 200);
        // Creating the service is enough to start the boost; the awaited command ends with the
        // first value given to Memory.set.
        GameBoostService service = Robolectric.buildService(GameBoostService.class, startedService()).create().get();
        assertTrue(Memory.awaitBoost().endsWith("/boost 40"));
        // Raising the figure after the boost has started is what yields the gain shown in the
        // status text, from 40 to 60.
        Memory.set(60, 200);
        // The service stops itself once the boost ends; idling the main looper then delivers the
        // result to the screen.
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        // 31 + (60 - 40) * 70 / 40
        assertEquals("Performance improved by 66%",
                ((TextView) activity.findViewById(R.id.boost_status)).getText().toString());

        // the shortcut button pins the game booster home
        View button = activity.findViewById(R.id.game_boost_btn);
        // One click pins a shortcut to GameBoostHomeActivity and shows a toast.
        button.performClick();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Game Boost", pinned.get(0).getShortLabel().toString());
        assertEquals(GameBoostHomeActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        assertEquals("Shortcut created", ShadowToast.getTextOfLatestToast());
        // After pinning, the button stops taking clicks.
        assertFalse(button.isClickable());
    }

    @Test
    public void removeTakesGameOutAndLeavingStopsTheBoost() {
        installGame(app, "com.example.chess", "Chess");
        // A boost flag of "1" marks Chess as a game, so the grid opens with it before Add.
        RecordDatabase.getInstance().boostRecord.insertBoost("com.example.chess", "1");
        ActivityController<GameBoostActivity> controller = Robolectric.buildActivity(GameBoostActivity.class).setup();
        GameBoostActivity activity = controller.get();
        ViewGroup grid = activity.findViewById(R.id.game_gv);
        assertEquals(List.of("Chess", "Add"), titles(grid, R.id.game_title));

        // Clicking the tile's layout, not its icon, opens the popup menu with Remove.
        grid.getChildAt(0).findViewById(R.id.add_game_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Remove", menu.getMenu().getItem(0).getTitle().toString());
        // The menu is never really shown, so its listener is called directly with the first item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(List.of("Add"), titles(grid, R.id.game_title));
        // Removing keeps the app row in the table and only sets its boost flag to "0".
        assertEquals("0", RecordDatabase.getInstance().boostRecord.queryUserApps().get(0).getBoost());

        // leaving the screen stops the boost: the service stops without a result
        Memory.set(5, 200);
        // The boost is started while the activity is still resumed.
        GameBoostService service = Robolectric.buildService(GameBoostService.class, startedService()).create().get();
        // Pausing before the boost finishes makes the service stop without delivering a gain, so
        // the status keeps its default text.
        controller.pause();
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Boost your games", ((TextView) activity.findViewById(R.id.boost_status)).getText().toString());
    }
}
