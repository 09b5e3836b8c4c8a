/*
 * Checks the preinstalled screen and the disabled-apps screen that it opens. addSystemApp
 * registers a FLAG_SYSTEM package whose PackageStats carry only a code size and stores its appicon
 * row under the system type. The file named by PM_DISABLED_FILE lists the packages to treat as
 * disabled, and enableAll deletes it after each test. The test seeds three system apps, one of
 * them disabled, plus a user row. It checks that each list holds the right apps with their sizes,
 * and that rows, dialogs and the disabled entry start the expected activities.
 */
package com.garbevan.cleaner.security.appmanager.activity;

import static com.garbevan.cleaner.security.Fixtures.settle;
import static com.garbevan.cleaner.security.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.appmanager.util.AppManagerUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * J22: the system apps of the inventory, split by `pm list packages -d` (the stand-in stubs/bin/pm,
 * which lists the packages named in the file PM_DISABLED_FILE).
 */
@RunWith(RobolectricTestRunner.class)
public class PreinstalledActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void addSystemApp(String pkg, String label, long bytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        PackageStats stats = new PackageStats(pkg);
        // Only codeSize is set, so the size shown is exactly `bytes`: 5 * 1024 shows as "5.0KB".
        stats.codeSize = bytes;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        RecordDatabase.getInstance().appIconRecord.insertAppInfo(
                new AppInfo(pkg, label, 0L, "1.0"), AppManagerUtil.APPMANAGER_SYSTEM_TYPE);
    }

    private static void assertDetails(Activity activity, String pkg) {
        // Takes the next started intent, which must be the system app-details settings with a
        // package: URI for pkg.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + pkg, details.getDataString());
    }

    /**
     * File(String) throws NullPointerException when the variable is unset, so every test here
     * needs it in the environment.
     */
    private final File pmDisabled = new File(System.getenv("PM_DISABLED_FILE"));

    @After
    public void enableAll() {
        // Removes the list so the next test starts with no package disabled; delete just returns
        // false if the file is absent.
        pmDisabled.delete();
    }

    @Test
    public void systemAppsListedWithSizesAndOpenDetails() throws Exception {
        addSystemApp("com.example.clock", "Clock", 3 * 1024);
        addSystemApp("com.example.radio", "Radio", 5 * 1024);
        addSystemApp("com.example.fm", "FM", 7 * 1024);
        // fm becomes the one disabled package, one name per line.
        Files.write(pmDisabled.toPath(), "com.example.fm\n".getBytes());
        // A user-type row, which neither system list should show.
        RecordDatabase.getInstance().appIconRecord.insertAppInfo(
                new AppInfo("com.example.user", "User", 0L, "1.0"), AppManagerUtil.APPMANAGER_USER_TYPE);
        PreinstalledActivity activity = settle(() -> Robolectric.buildActivity(PreinstalledActivity.class,
                new Intent(app, PreinstalledActivity.class)).setup().get());

        ListView list = activity.findViewById(R.id.pre_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Only clock and radio: fm is disabled and the user row is not a system app.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Radio", text(row, R.id.app_name));
        assertEquals("5.0KB", text(row, R.id.app_size));
        assertEquals(app.getString(R.string.tip_uninstall), text(row, R.id.app_status));
        // The row's status button opens the details settings for that row's package.
        row.findViewById(R.id.app_status).performClick();
        assertDetails(activity, "com.example.radio");

        // Clicking row 0 (clock) opens its info dialog, which offers to disable since clock is
        // enabled.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View d = dialog.getWindow().getDecorView();
        assertEquals("Size: 3.0KB", text(d, R.id.pi_size));
        assertEquals("Package: com.example.clock", text(d, R.id.pi_version));
        assertEquals(app.getString(R.string.am_action_disable), text(d, R.id.pi_enable_text));
        // The settings button opens the details settings and closes the dialog.
        d.findViewById(R.id.pi_setting).performClick();
        assertDetails(activity, "com.example.clock");
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.pre_disabled_entry).performClick();
        Intent disabled = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisabledAppsActivity.class.getName(), disabled.getComponent().getClassName());
        // The disabled screen is built from the very intent the entry started.
        DisabledAppsActivity disabledApps = settle(() -> Robolectric.buildActivity(DisabledAppsActivity.class,
                disabled).setup().get());
        ListView disabledList = disabledApps.findViewById(R.id.disabled_list);
        assertEquals(View.VISIBLE, disabledList.getVisibility());
        // Only fm, the package listed in the file, with its 7 KB and an enable status.
        assertEquals(1, disabledList.getAdapter().getCount());
        row = disabledList.getAdapter().getView(0, null, disabledList);
        assertEquals("FM", text(row, R.id.app_name));
        assertEquals("7.0KB", text(row, R.id.app_size));
        assertEquals(app.getString(R.string.tip_enable), text(row, R.id.app_status));
        disabledList.performItemClick(row, 0, 0);
        d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A disabled app's dialog offers enable rather than disable.
        assertEquals(app.getString(R.string.am_action_enable), text(d, R.id.pi_enable_text));
        d.findViewById(R.id.pi_setting).performClick();
        assertDetails(disabledApps, "com.example.fm");
    }
}
