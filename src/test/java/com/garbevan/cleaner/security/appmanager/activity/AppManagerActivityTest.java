/*
 * Exercises the app manager screen under Robolectric: the uninstaller tab that lists user apps,
 * and the APK tab that groups APK files found on external storage. addApp registers a user package
 * with its PackageStats in the shadow package manager and stores its appicon row in
 * RecordDatabase, and apk writes a file of a given size and registers what its archive reads as.
 * launch builds the activity through Fixtures.settle, so most tests seed data first. The row
 * helpers unwrap each list's adapter and read row text by view id. Changes made after launch are
 * checked after a page drag, a returned uninstall result or a one-second idle of the main looper.
 */
package com.garbevan.cleaner.security.appmanager.activity;

import static com.garbevan.cleaner.security.Fixtures.settle;
import static com.garbevan.cleaner.security.Fixtures.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.appmanager.adapter.ManagerAdapter;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.appmanager.util.AppManagerUtil;
import com.garbevan.cleaner.security.appmanager.view.AmManagerView;
import com.garbevan.cleaner.security.appmanager.view.AmUninstallerView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J20 (uninstaller tab) and J21 (APK files tab) of the app manager, and its tabs and pages. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    /**
     * 2^20 = 1,048,576 bytes; addApp multiplies it by whole megabytes, so a 3 MB app totals
     * 3,145,728 bytes and shows as "3.0MB".
     */
    private static final long MB = 1 << 20;
    private static final long DAY1 = 1578225600000L; // 2020-01-05 12:00 UTC
    private static final long DAY2 = 1609502400000L; // 2021-01-01 12:00 UTC

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch; every view helper below reads from it, so they only work once launch has run.
     */
    private AppManagerActivity activity;

    @After
    public void resetStatic() {
        // The flag is static and outlives one test in the same JVM, so it is cleared to keep one
        // test's export from changing the next test's APK tab.
        AppManagerActivity.isExport = false;
    }

    private static String label(String pkg) {
        // Keeps the text after the last dot, e.g. "com.c.xray" gives "xray"; a name with no dot
        // gives lastIndexOf -1 and so the whole string.
        return pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    /** An installed user app with its PackageStats (code + data + cache = mb) and appicon row. */
    private void addApp(String pkg, long updated, long mb) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(pkg);
        // Half code, a quarter data and a quarter cache: for mb = 3 that is 1,572,864 + 786,432 +
        // 786,432 = 3,145,728 bytes. MB is a multiple of 4, so the divisions never truncate.
        stats.codeSize = mb * MB / 2;
        stats.dataSize = mb * MB / 4;
        stats.cacheSize = mb * MB / 4;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        // The uninstaller reads its rows from this table, so `updated` is the time that date sort
        // and the dated size text use.
        RecordDatabase.getInstance().appIconRecord.insertAppInfo(
                new AppInfo(pkg, label(pkg), updated, "1.0"), AppManagerUtil.APPMANAGER_USER_TYPE);
    }

    /** An APK file of `bytes` bytes on storage whose archive reads as pkg/version. */
    private File apk(String path, String pkg, String version, int bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates nested folders such as a/b/c for fresh.apk; the file holds `bytes` zero bytes,
        // so its length is what the APK tab sums.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label(pkg);
        // Registered under the canonical path, so the scan must look the file up by that same
        // path; a file written without this call, like broken.apk, has no archive info.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getCanonicalPath(), info);
        return file;
    }

    private void launch() throws InterruptedException {
        // setup runs the activity through create, start and resume; settle wraps that build and
        // returns the built activity.
        activity = settle(() -> Robolectric.buildActivity(AppManagerActivity.class,
                new Intent(app, AppManagerActivity.class)).setup().get());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main thread, such as a toast or a list refresh, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String totalText() {
        return ((TextView) activity.findViewById(R.id.uninstaller_total_size_text)).getText().toString();
    }

    private ListAdapter uninstaller() {
        ListView list = activity.findViewById(R.id.uninstaller_app_list);
        // The ListView holds header views, so its adapter is a HeaderViewListAdapter; the wrapped
        // adapter counts only app rows from position 0.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private View uninstallerRow(int i) {
        // With no convertView a new row is built on each call, so its text and click listeners
        // reflect the adapter's data at that moment.
        return uninstaller().getView(i, null, activity.findViewById(R.id.uninstaller_app_list));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Names in adapter order, which is what the sort tests compare.
        for (int i = 0; i < uninstaller().getCount(); i++) names.add(text(uninstallerRow(i), R.id.uninstaller_name));
        return names;
    }

    private View uninstallerRow(String name) {
        // The name must be in the list; indexOf gives -1 for an absent name.
        return uninstallerRow(names().indexOf(name));
    }

    private ExpandableListAdapter apkGroups() {
        return ((ExpandableListView) activity.findViewById(R.id.cleanListView)).getExpandableListAdapter();
    }

    private View group(int g) {
        // Group views are built as expanded.
        return apkGroups().getGroupView(g, true, null, activity.findViewById(R.id.cleanListView));
    }

    private View child(int g, String name) {
        ViewGroup list = activity.findViewById(R.id.cleanListView);
        // Walks the children of group g and returns the first whose name text matches, failing
        // with the group number if none does.
        for (int c = 0; c < apkGroups().getChildrenCount(g); c++) {
            View row = apkGroups().getChildView(g, c, false, null, list);
            if (text(row, R.id.manage_name).equals(name)) return row;
        }
        throw new AssertionError(name + " not in group " + g);
    }

    private Set<String> started(String action, String type, int requestCode) {
        Set<String> data = new HashSet<>();
        // Drains every queued start-for-result, so a later call sees only starts made after this
        // one; order is lost because the data strings go into a set.
        for (IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (r.requestCode == -1) continue; // a plain startActivity
            assertEquals(action, r.intent.getAction());
            assertEquals(type, r.intent.getType());
            assertEquals(requestCode, r.requestCode);
            assertEquals(0, r.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK); // else the result comes back at once, cancelled
            data.add(r.intent.getDataString());
        }
        return data;
    }

    @Test
    public void tabsShowBothPagesAndSettlingReloadsApps() throws Exception {
        launch();
        TabLayout tabs = activity.findViewById(R.id.am_tabs);
        ViewPager pager = activity.findViewById(R.id.am_pager);
        // Two tabs, and the pager's pages are the uninstaller view then the APK manager view, in
        // that order.
        assertEquals(2, tabs.getTabCount());
        assertEquals(app.getString(R.string.am_tab_uninstaller), tabs.getTabAt(0).getText());
        assertEquals(app.getString(R.string.am_tab_apk_manager), tabs.getTabAt(1).getText());
        assertTrue(pager.getChildAt(0) instanceof AmUninstallerView);
        assertTrue(pager.getChildAt(1) instanceof AmManagerView);
        // Selecting a tab moves the pager and moving the pager selects the tab, so the two stay
        // linked both ways.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        assertTrue(tabs.getTabAt(0).isSelected());

        // A page coming to rest reloads the user apps one second later.
        assertEquals(0, uninstaller().getCount());
        // Added after launch, so it shows up only once the list is read again.
        addApp("com.example.one", DAY1, 1);
        // Starting and ending a fake drag brings the pager to rest, which schedules the delayed
        // reload.
        pager.beginFakeDrag();
        pager.endFakeDrag();
        // idleFor runs the task that is due one second later; idle then runs anything it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("one"), names());
    }

    @Test
    public void uninstallerListsUserAppsWithSizesAndUninstallsChecked() throws Exception {
        // xray is 3 MB on DAY1, yank 4 MB on DAY2 and zulu 2 MB on DAY1.
        addApp("com.c.xray", DAY1, 3);
        addApp("com.a.yank", DAY2, 4);
        addApp("com.b.zulu", DAY1, 2);
        launch();
        // The total text takes the number of apps, here 3, not their size; after one uninstall it
        // reads "2".
        assertEquals(app.getString(R.string.uninstaller_total_size, "3"), totalText());
        assertEquals("3.0MB", text(uninstallerRow("xray"), R.id.uninstaller_size));

        // With nothing checked the button only shows a toast and starts nothing.
        click(R.id.uninstaller_uninstall_button);
        assertEquals(app.getString(R.string.select_app_uninstall), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        uninstallerRow("xray").findViewById(R.id.check_button).performClick();
        uninstallerRow("zulu").findViewById(R.id.check_button).performClick();
        click(R.id.uninstaller_uninstall_button);
        // One ACTION_DELETE per checked app, each with request code 99 and a package: URI.
        assertEquals(new HashSet<>(Arrays.asList("package:com.c.xray", "package:com.b.zulu")),
                started(Intent.ACTION_DELETE, null, 99));

        // Back from the uninstaller the list is read again a second later.
        RecordDatabase.getInstance().appIconRecord.deleteByPackage("com.c.xray");
        // Delivers the result for the delete intent to the activity, which then schedules the
        // reload checked below.
        shadowOf(activity).receiveResult(new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.c.xray")),
                Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, uninstaller().getCount());
        assertEquals(app.getString(R.string.uninstaller_total_size, "2"), totalText());

        click(R.id.uninstaller_preinstalled_button);
        assertEquals(PreinstalledActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sortButtonsToggleTheirDirection() throws Exception {
        addApp("com.c.xray", DAY1, 3);
        addApp("com.a.yank", DAY2, 4);
        addApp("com.b.zulu", DAY1, 2);
        launch();
        // The first size tap sorts smallest first: zulu 2, xray 3, yank 4. The second tap reverses
        // it.
        click(R.id.uninstaller_size_sort_layout);
        assertEquals(Arrays.asList("zulu", "xray", "yank"), names());
        click(R.id.uninstaller_size_sort_layout);
        assertEquals(Arrays.asList("yank", "xray", "zulu"), names());
        // Same day: the larger app first. The row then shows the date too.
        click(R.id.uninstaller_date_sort_layout);
        // xray and zulu share DAY1 and xray (3 MB) comes before zulu (2 MB); yank's later day puts
        // it last.
        assertEquals(Arrays.asList("xray", "zulu", "yank"), names());
        assertEquals("2020-01-05  3.0MB", text(uninstallerRow(0), R.id.uninstaller_size));
        click(R.id.uninstaller_date_sort_layout);
        // Reversed by date, yank comes first, and the same-day pair keeps the larger app first.
        assertEquals(Arrays.asList("yank", "xray", "zulu"), names());
        // By package name, not label.
        click(R.id.uninstaller_name_sort_layout);
        // Package order is com.a.yank, com.b.zulu, com.c.xray; ordering by label would give xray,
        // yank, zulu instead.
        assertEquals(Arrays.asList("yank", "zulu", "xray"), names());
        click(R.id.uninstaller_name_sort_layout);
        assertEquals(Arrays.asList("xray", "zulu", "yank"), names());
    }

    @Test
    public void viewsBeforeTheirListsAndAListFromALoaderThread() throws Exception {
        launch();
        // A sort tapped and an APK group drawn before any list is set.
        new AmUninstallerView(activity).findViewById(R.id.uninstaller_name_sort_layout).performClick();
        View group = new ManagerAdapter(activity).getGroupView(0, false, null, new FrameLayout(activity));
        // An adapter with no APK data still draws its group with a size of "0B".
        assertEquals("0B", text(group, R.id.parent_size));

        // The list reaches the adapter on the UI thread, so a layout before then still matches it.
        AmUninstallerView uninstallerView = (AmUninstallerView) ((ViewPager) activity.findViewById(R.id.am_pager)).getChildAt(0);
        // setList is called off the main thread; join makes sure it has returned before the layout
        // below.
        Thread loader = new Thread(() -> uninstallerView.setList(
                new ArrayList<>(Arrays.asList(new AppInfo("com.example.one", "one", DAY1, "1.0")))));
        loader.start();
        loader.join();
        ListView list = activity.findViewById(R.id.uninstaller_app_list);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1); // moved, not measured again
        // Runs the posted list update, after which the adapter holds the new row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("one"), names());
    }

    @Test
    public void infoDialogExportsSharesAndUninstalls() throws Exception {
        File base = new File(app.getCacheDir(), "base.apk");
        byte[] bytes = "apk bytes".getBytes();
        // Known bytes set as the package's sourceDir, so the export and the share must give back
        // exactly these bytes.
        Files.write(base.toPath(), bytes);
        addApp("com.c.xray", DAY1, 3);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.c.xray").applicationInfo.sourceDir = base.getPath();
        // Creates the Downloads folder so the export has somewhere to write.
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        download.mkdirs();
        launch();

        uninstallerRow("xray").findViewById(R.id.uninstaller_menu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View d = dialog.getWindow().getDecorView();
        // The 3 MB from addApp, the version, package name and DAY1 as install date.
        assertEquals("Size: 3.0MB", text(d, R.id.ui_size));
        assertEquals("Version: 1.0", text(d, R.id.ui_version));
        assertEquals("Package: com.c.xray", text(d, R.id.ui_package));
        assertEquals("Install date: 2020-01-05", text(d, R.id.ui_date));
        // Export copies sourceDir to Downloads as <package>.apk, shows its path in a toast and
        // closes the dialog.
        d.findViewById(R.id.ui_export).performClick();
        File exported = new File(download, "com.c.xray.apk");
        assertArrayEquals(bytes, Files.readAllBytes(exported.toPath()));
        assertEquals(exported.getPath(), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // The APK tab reads storage again on the next page drag and finds the export.
        apk("Download/com.c.xray.apk", "com.c.xray", "1.0", bytes.length);
        // The tab has not scanned again yet, so the safe group is still empty.
        assertEquals(app.getString(R.string.tip_safe_apps) + " (0)", text(group(0), R.id.parent_text));
        ViewPager pager = activity.findViewById(R.id.am_pager);
        settle(pager::beginFakeDrag);
        assertEquals(app.getString(R.string.tip_safe_apps) + " (1)", text(group(0), R.id.parent_text));
        // The flag reads false once the drag's rescan has run.
        assertFalse(AppManagerActivity.isExport);

        uninstallerRow("xray").findViewById(R.id.uninstaller_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_share).performClick();
        // Share starts a chooser around ACTION_SEND whose stream is a content URI from the app's
        // FileProvider; reading it gives the base.apk bytes.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.garbevan.cleaner.security.fileprovider", stream.getAuthority());
        assertArrayEquals(bytes, app.getContentResolver().openInputStream(stream).readAllBytes());

        uninstallerRow("xray").findViewById(R.id.uninstaller_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_uninstall).performClick();
        // Uninstall from the dialog starts one delete intent with the same request code 99 as the
        // button.
        assertEquals(new HashSet<>(Arrays.asList("package:com.c.xray")), started(Intent.ACTION_DELETE, null, 99));
    }

    @Test
    public void apkTabGroupsInstallsAndDeletes() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.inst";
        installed.versionName = "2.0";
        // The installed version 2.0 is what the APK files below are compared against.
        shadowOf(app.getPackageManager()).installPackage(installed);
        File inst = apk("Download/inst.apk", "com.example.inst", "2.0", 2048);
        File old = apk("old.apk", "com.example.inst", "1.0", 1024);
        File fresh = apk("a/b/c/fresh.apk", "com.example.fresh", "1.0", 3072);
        // broken.apk has no archive info, so it is in neither group and the counts stay 1 and 2.
        Files.write(new File(Environment.getExternalStorageDirectory(), "broken.apk").toPath(), new byte[100]);
        launch();

        assertEquals(app.getString(R.string.tip_safe_apps) + " (1)", text(group(0), R.id.parent_text));
        // inst.apk matches the installed version and is safe: 2048 bytes shows as "2.0KB".
        assertEquals("2.0KB", text(group(0), R.id.parent_size));
        assertEquals(app.getString(R.string.tip_risk_apps) + " (2)", text(group(1), R.id.parent_text));
        // old.apk (1.0 of an app installed at 2.0) and fresh.apk (not installed) are at risk: 1024
        // + 3072 = 4096 bytes, "4.0KB".
        assertEquals("4.0KB", text(group(1), R.id.parent_size));

        // With nothing checked, install and delete each show their own toast.
        click(R.id.manager_install_button);
        assertEquals(app.getString(R.string.select_app_install), ShadowToast.getTextOfLatestToast());
        click(R.id.manager_delete_button);
        assertEquals(app.getString(R.string.select_app_delete), ShadowToast.getTextOfLatestToast());

        // Checking the group's box checks both of its children.
        group(1).findViewById(R.id.parent_check).performClick();
        click(R.id.manager_install_button);
        // The installer reads each APK, old (1 KB) and fresh (3 KB), through the app's FileProvider
        // (a file:// uri throws from Android 7).
        Set<Integer> sizes = new HashSet<>();
        // Each checked APK starts ACTION_VIEW with the APK MIME type and request code 98; the byte
        // counts read back tell old and fresh apart.
        for (String uri : started(Intent.ACTION_VIEW, "application/vnd.android.package-archive", 98)) {
            assertTrue(uri, uri.startsWith("content://com.garbevan.cleaner.security.fileprovider/"));
            sizes.add(app.getContentResolver().openInputStream(Uri.parse(uri)).readAllBytes().length);
        }
        assertEquals(new HashSet<>(Arrays.asList(1024, 3072)), sizes);

        ((View) child(0, "inst").findViewById(R.id.check_image).getParent()).performClick();
        click(R.id.manager_delete_button);
        // Only the checked file is deleted, and the safe group's count drops to 0.
        assertFalse(inst.exists());
        assertTrue(old.exists() && fresh.exists());
        assertEquals(app.getString(R.string.tip_safe_apps) + " (0)", text(group(0), R.id.parent_text));

        child(1, "fresh").findViewById(R.id.menu_button).performClick();
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The menu dialog for fresh shows it as not installed, with its full path and 3072 bytes
        // as "3.0KB".
        assertEquals("Status: Not installed", text(d, R.id.mi_type));
        assertEquals("Path: " + fresh.getAbsolutePath(), text(d, R.id.mi_path));
        assertEquals("Size: 3.0KB", text(d, R.id.mi_size));
    }
}
