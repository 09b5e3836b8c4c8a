/*
 * Checks that AppManagerService keeps the appicon table of RecordDatabase in step with the shadow
 * package manager. install registers a package whose label is its name after "com.example.", and
 * start builds the service and delivers one command carrying an action and a package name. The
 * service works off the test thread, so awaitRows polls rows, which reduces the table to a sorted
 * label-to-type map of this test's packages. The single test runs INIT, ADD, REMOVE, ADD again and
 * RE_INIT in that order, and each step's expectation builds on the table the step before left.
 */
package com.garbevan.cleaner.security.appmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.util.DateUtils;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.appmanager.util.AppManagerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

/** J23: the appicon inventory follows the installed packages through the service's four actions. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerServiceTest {

    private static final String USER = AppManagerUtil.APPMANAGER_USER_TYPE;
    private static final String SYSTEM = AppManagerUtil.APPMANAGER_SYSTEM_TYPE;
    private static final long UPDATED = 1590000000000L;

    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.lastUpdateTime = UPDATED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        // Drops the 12 characters of "com.example.", so "com.example.user" gets the label "user".
        info.applicationInfo.nonLocalizedLabel = pkg.substring(12);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void start(String action, String pkg) {
        Intent intent = new Intent(app, AppManagerService.class).setAction(action);
        intent.putExtra(AppManagerService.APPMANAGER_PACKAGENAME, pkg);
        // Creates the service, then delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(AppManagerService.class, intent).create().startCommand(0, 1);
    }

    /** The test's packages in the table by label, e.g. "{sys=S, user=U}" for a system and a user row. */
    private String rows() {
        // A TreeMap keeps keys sorted, so the string is stable; a label found under both types
        // keeps the system entry, which is read second.
        Map<String, String> rows = new TreeMap<>();
        for (String type : new String[]{USER, SYSTEM}) {
            for (AppInfo a : RecordDatabase.getInstance().appIconRecord.queryByType(type)) {
                if (a.getPackageName().startsWith("com.example.")) {
                    // The identity check works because type is the USER constant itself, taken
                    // from the array.
                    rows.put(a.getAppName(), type == USER ? "U" : "S");
                }
            }
        }
        return rows.toString();
    }

    /** The service works on its own thread: waits until the table holds what is expected. */
    private void awaitRows(String expected) throws InterruptedException {
        String actual = null;
        // Polls every 20 ms for up to 10 seconds; the sleep runs after each miss.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            try {
                actual = rows();
            } catch (RuntimeException tableBeingRebuilt) {
                continue;
            }
            if (actual.equals(expected)) return;
        }
        // Reports the last rows seen, or null if every query threw.
        fail("appicon rows " + actual + ", expected " + expected);
    }

    @Test
    public void actionsKeepTheInventory() throws Exception {
        install("com.example.user", 0);
        install("com.example.sys", ApplicationInfo.FLAG_SYSTEM);
        // An updated system app is listed under the user type, hence "upd=U" below.
        install("com.example.upd", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // a package may have no versionName; it is listed all the same
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.sys").versionName = null;

        start(AppManagerService.APPMANAGER_INIT, null);
        awaitRows("{sys=S, upd=U, user=U}");
        AppInfo row = RecordDatabase.getInstance().appIconRecord.queryByType(USER).stream()
                .filter(a -> a.getPackageName().equals("com.example.user")).findFirst().get();
        assertEquals("user", row.getAppName());
        assertEquals("1.0", row.getVersionName());
        // The install date is UPDATED turned into a day by DateUtils.stampToDay, and an icon is
        // stored with the row.
        assertEquals(DateUtils.stampToDay(UPDATED), row.getInstallDate());
        assertNotNull(row.getIconBytes());

        install("com.example.new", 0);
        // ADD reads just the named package and adds its row.
        start(AppManagerService.APPMANAGER_ADD, "com.example.new");
        awaitRows("{new=U, sys=S, upd=U, user=U}");

        // REMOVE deletes only the named package's row.
        start(AppManagerService.APPMANAGER_REMOVE, "com.example.user");
        awaitRows("{new=U, sys=S, upd=U}");

        // an update adds the package again: its one row takes the new label
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.new").applicationInfo.nonLocalizedLabel = "renamed";
        start(AppManagerService.APPMANAGER_ADD, "com.example.new");
        // The repeated ADD leaves a single row, now labelled "renamed".
        awaitRows("{renamed=U, sys=S, upd=U}");

        // RE_INIT rebuilds from the installed packages: the removed one goes, the one never added comes.
        shadowOf(app.getPackageManager()).removePackage("com.example.new");
        start(AppManagerService.APPMANAGER_RE_INIT, null);
        awaitRows("{sys=S, upd=U, user=U}");
    }
}
