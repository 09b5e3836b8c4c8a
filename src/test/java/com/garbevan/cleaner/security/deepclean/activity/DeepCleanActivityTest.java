/*
 * Runs the deep clean screen over files written to external storage and checks how
 * DeepCleanActivity groups, totals and deletes them. Files are made with
 * CleanScanActivityTest.write, APKs are tied to a package and version through the package
 * manager's archive info, and the installed packages decide which APK is preselected. Each test
 * waits for the action button or for the result intent, reads the ExpandableListAdapter's groups
 * and children, then taps the button and polls the file system, since deletion and the move to
 * CleanResultActivity run on other threads. endTimerThreads runs after every test so timer threads
 * can end.
 */
package com.garbevan.cleaner.security.deepclean.activity;

import static com.garbevan.cleaner.security.Fixtures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.CleanResultActivity;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.clean.activity.CleanScanActivityTest;
import com.garbevan.cleaner.security.deepclean.struct.CleanItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.TreeSet;

/** J11: deep clean lists what FileDeleter finds in the adapter's groups, then deletes the selection. */
@RunWith(RobolectricTestRunner.class)
public class DeepCleanActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * All paths in this file are relative to the external storage root.
     */
    private final File root = Environment.getExternalStorageDirectory();

    private File write(String path, int bytes) throws IOException {
        return CleanScanActivityTest.write(new File(root, path), bytes);
    }

    private static PackageInfo pkg(String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // The label is the package name itself.
        info.applicationInfo.nonLocalizedLabel = name;
        return info;
    }

    /** An APK file whose manifest (as the package manager reads it) names pkg at versionCode. */
    private File apk(String path, int bytes, String name, int versionCode) throws IOException {
        File f = write(path, bytes);
        // Registers the info under the file's canonical path, so reading this file as an archive
        // yields pkg(name, versionCode).
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(f.getCanonicalPath(), pkg(name, versionCode));
        return f;
    }

    /** The group's row titles, sorted (the scan follows the file system's listing order). */
    private static String titles(ExpandableListAdapter adapter, int group) {
        // A TreeSet sorts the titles and drops repeats, making the expected string independent of
        // listing order.
        TreeSet<String> s = new TreeSet<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++)
            s.add(((CleanItem) adapter.getChild(group, i)).title);
        return String.join(" ", s);
    }

    /** The result panel's java.util.Timer thread is not a daemon: let it end so the test JVM can exit. */
    @After
    public void endTimerThreads() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Waits up to five seconds for threads named Timer-; each round runs gc and finalization
        // so an unreferenced timer can be collected and its thread end.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-"))
                && System.currentTimeMillis() < end) {
            System.gc();
            System.runFinalization();
            Thread.sleep(20);
        }
    }

    @Test
    public void scanListsGroupsAndCleanDeletesSelection() throws Exception {
        // Installed version 3 decides which APK matches an installed app.
        shadowOf(app.getPackageManager()).installPackage(pkg("com.example.game", 3));

        File log = write("Download/a.log", 10);
        File tmp = write("Download/b.tmp", 20);
        File temp = write("Download/c.temp", 40);
        // same.apk matches the installed version and is preselected; old.apk names version 2 and
        // is listed but left unselected.
        File same = apk("Download/same.apk", 80, "com.example.game", 3);
        File old = apk("Download/old.apk", 160, "com.example.game", 2);
        // small.zip stays out of the list, while big.zip at 10 MiB + 1 bytes joins the last group.
        File small = write("Download/small.zip", 1000);
        File big = write("Download/big.zip", 0);
        // setLength gives the file its size without writing 10 MiB of data.
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(10 * 1024 * 1024 + 1);
        }
        // Both thumbnails together make 300 bytes, listed as one row titled Thumbnail.
        File thumb1 = write("DCIM/.thumbnails/t1.jpg", 100);
        File thumb2 = write("DCIM/.thumbnails/t2.jpg", 200);
        // An empty folder and an uninstalled app's Android/data folder both land in the folder
        // group.
        File empty = new File(root, "Movies/empty");
        assertTrue(empty.mkdirs());
        File leftover = write("Android/data/com.gone.app/files/x.bin", 500).getParentFile().getParentFile();

        DeepCleanActivity activity = Robolectric.buildActivity(DeepCleanActivity.class).setup().get();
        Button button = activity.findViewById(R.id.action_button);
        idleUntil(30, () -> button.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The preference holds the thumbnails' total, 100 + 200 bytes.
        assertEquals(300L, AppHelper.getPreferences(app, "DCLEAN_THUM_SIZE", 0L));

        // groups in adapter order: logs (with tmp/temp), folders, apks, big archives + thumbnails
        ExpandableListView list = activity.findViewById(R.id.lv_clean);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Four groups appear; groups 0 and 2 are checked by name, groups 1 and 3 by their rows.
        assertEquals(4, adapter.getGroupCount());
        assertEquals("Log files", adapter.getGroup(0));
        assertEquals("APK files", adapter.getGroup(2));
        assertEquals("a.log b.tmp c.temp", titles(adapter, 0));
        assertEquals("com.gone.app empty", titles(adapter, 1));
        assertEquals(2, adapter.getChildrenCount(2));
        assertEquals("Thumbnail big.zip", titles(adapter, 3));
        View group0 = adapter.getGroupView(0, true, null, list);
        // The group header shows the sum of its rows, 10 + 20 + 40 = 70 bytes.
        assertEquals("70B", ((TextView) group0.findViewById(R.id.deep_clean_item_size)).getText().toString());

        // preselected: logs, the apk of the installed version, thumbnails (10+20+40+80+300 bytes)
        assertEquals(app.getString(R.string.spend_time) + " 450B", button.getText().toString());

        // a row tap shows its details
        View row = adapter.getChildView(0, 0, false, null, list);
        // The dialog shows the path label, two spaces and the file's absolute path; the title is
        // read back from the adapter because row order follows the file listing.
        row.findViewById(R.id.clean_button).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        String name = ((CleanItem) adapter.getChild(0, 0)).title;
        assertEquals(app.getString(R.string.path_label) + "  " + new File(root, "Download/" + name).getAbsolutePath(),
                ((TextView) info.findViewById(R.id.tv_info_dir)).getText().toString());
        // Dismissed so the dialog does not stay open over the clean.
        info.dismiss();

        button.performClick();
        idleUntil(30, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        // Freed equals the preselected total, 450 bytes; this screen sends RESULT_CLEAN 1 where
        // junk clean sends 0.
        assertEquals(450L, result.getLongExtra("INTENT_STORAGE_FREED", -1));
        assertEquals(1, result.getIntExtra("RESULT_CLEAN", -1));
        // the result opens from the countdown thread once the delete thread has ended
        File[] selected = {log, tmp, temp, same, thumb1, thumb2};
        long end = System.currentTimeMillis() + 5000;
        // Polled in wall time because both the delete thread and the countdown that finishes the
        // activity run off the main looper.
        while ((!activity.isFinishing() || Arrays.stream(selected).anyMatch(File::exists))
                && System.currentTimeMillis() < end)
            Thread.sleep(10);
        assertTrue(activity.isFinishing());
        for (File gone : selected)
            assertFalse(gone.getName(), gone.exists());
        // Unselected rows and files that were never listed stay on storage.
        for (File kept : new File[]{old, small, big, empty, leftover})
            assertTrue(kept.getName(), kept.exists());
    }

    @Test
    public void nothingToFreeOpensResultAndNothingSelectedShowsToast() throws Exception {
        // With nothing on storage the scan opens the result by itself with 0 freed, without a tap.
        DeepCleanActivity activity = Robolectric.buildActivity(DeepCleanActivity.class).setup().get();
        idleUntil(30, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(0L, result.getLongExtra("INTENT_STORAGE_FREED", -1));
        assertEquals(1, result.getIntExtra("RESULT_CLEAN", -1));
        assertTrue(activity.isFinishing());

        // an apk that matches no installed app is listed but not selected
        apk("Download/other.apk", 160, "com.example.other", 1);
        DeepCleanActivity listed = Robolectric.buildActivity(DeepCleanActivity.class).setup().get();
        Button button = listed.findViewById(R.id.action_button);
        idleUntil(30, () -> button.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(listed).getNextStartedActivity());
        // With no row selected the tap only shows the no_where_clean toast and starts nothing.
        button.performClick();
        assertEquals(app.getString(R.string.no_where_clean), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(listed).getNextStartedActivity());
    }
}
