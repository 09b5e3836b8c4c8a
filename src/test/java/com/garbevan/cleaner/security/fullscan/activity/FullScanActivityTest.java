/*
 * Exercises the full scan screen end to end: tests install apps and write files, mark packages and
 * md5 file hashes black on standIn.server, open FullScanActivity and wait until its result layout
 * shows or it finishes. The text of the laid-out result list is read back, and the bottom button's
 * removal is followed through uninstall intents, deleted files and the real-time protection
 * preference. The activity finishes to FullScanSafeActivity only after every pending uninstall has
 * reported back, and trusting an app keeps it out of later scans.
 */
package com.garbevan.cleaner.security.fullscan.activity;

import static com.garbevan.cleaner.security.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.net.Uri;
import android.view.*;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.StandIn;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.fullscan.adapter.FullScanAdapter;
import com.garbevan.cleaner.security.threatinfo.ThreatInfo;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

/** J07: the full scan. */
@RunWith(RobolectricTestRunner.class)
public class FullScanActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Stands in for the system's MediaStore files: a row per existing path; delete deletes the file. */
    public static class MediaFiles extends ContentProvider {
        /**
         * Indexes into this list are the row ids that query returns and delete parses back.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The first selection argument is taken as the file path; each query appends it, so a
            // path queried twice gets two ids.
            paths.add(args[0]);
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // The single row's _id is the new path's index, e.g. 0 for the first query.
            cursor.addRow(new Object[]{paths.size() - 1});
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The uri's last segment is an id from query; the result is 1 when that file was
            // deleted, otherwise 0.
            return new File(paths.get(Integer.parseInt(uri.getLastPathSegment()))).delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row updated without changing anything.
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    private File apkOnStorage(String name, String pkg) throws Exception {
        File apk = onStorage("Download/" + name, "archive of " + pkg);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Gives the archive a signature; the scan reads this info through the package manager at
        // the file's path.
        info.signatures = new Signature[]{new Signature("3082abcd")};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        return apk;
    }

    private FullScanActivity fullScan() throws Exception {
        FullScanActivity activity = Robolectric.buildActivity(FullScanActivity.class).setup().get();
        View results = activity.findViewById(R.id.main_layout);
        // The activity finishes instead of showing results when nothing is found, so either
        // condition ends the wait.
        idleUntil(100, () -> results.getVisibility() == View.VISIBLE || activity.isFinishing());
        return activity;
    }

    /** Lays the result list out; the text of every view in it. */
    private static List<String> texts(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.listview);
        // Measuring and laying out at 1000 × 4000 makes the list create its item views so their
        // texts can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Depth first: a TextView's text comes before anything inside its group, and children are
        // walked in order.
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void listsBlackApksEicarBlackAppsAndWarningThenRemovesTheSelection() throws Exception {
        // Registers MediaFiles under the media authority so the scan's media calls reach it.
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        PackageInfo badApp = app("com.bad.app", "Bad App", 0);
        File badApk = apkOnStorage("bad.apk", "com.bad.apk");
        standIn.server.addBlack(install(badApp, 10)).addBlack(md5(badApk));
        File eicar = onStorage("Download/eicar.txt", EICAR);
        // Protection turned off adds the one risk row.
        AppHelper.setPreferences(app, "SETTING_REAL_TIME_PROTECTION", false);

        FullScanActivity activity = fullScan();

        List<String> texts = texts(activity);
        // Three threats (the app, the APK and the EICAR file) plus one risk make the four
        // problems.
        for (String shown : new String[]{"4 problems found", "Threats (3)", "Risks (1)", "Bad App", badApk.getPath(),
                "EICAR.TEST.NOT-A-VIRUS", activity.getString(R.string.scan_file_turnoff_real_time)})
            assertTrue(shown + " in " + texts, texts.contains(shown));
        assertEquals(activity.getString(R.string.fullscan_remove_all), text(activity, R.id.bottom_button));

        activity.findViewById(R.id.bottom_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Removal starts an uninstall for the app and waits for its result, while the files are
        // deleted at once and protection is switched on.
        ShadowActivity.IntentForResult uninstall = shadow.getNextStartedActivityForResult();
        assertEquals("package:com.bad.app", uninstall.intent.getDataString());
        assertFalse(badApk.exists());
        assertFalse(eicar.exists());
        assertTrue(AppHelper.getPreferences(app, "SETTING_REAL_TIME_PROTECTION", false));
        // The screen stays open while the uninstall is pending.
        assertFalse(activity.isFinishing());

        // Deleting the app's source file makes the uninstall look done before its result arrives.
        new File(badApp.applicationInfo.sourceDir).delete(); // uninstalled
        shadow.receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(FullScanSafeActivity.class.getName(), started(activity));
    }

    @Test
    public void eachUninstallResultRemovesItsAppWhileTheOtherStaysPending() throws Exception {
        // Two black apps give two pending uninstalls; the activity must stay open after the first
        // result and finish after the second.
        PackageInfo one = app("com.bad.one", "Bad One", 0), two = app("com.bad.two", "Bad Two", 0);
        standIn.server.addBlack(install(one, 10)).addBlack(install(two, 10));
        FullScanActivity activity = fullScan();
        activity.findViewById(R.id.bottom_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        List<ShadowActivity.IntentForResult> uninstalls = Arrays.asList(
                shadow.getNextStartedActivityForResult(), shadow.getNextStartedActivityForResult());
        for (ShadowActivity.IntentForResult uninstall : uninstalls) {
            assertFalse(activity.isFinishing());
            boolean isOne = uninstall.intent.getDataString().equals("package:com.bad.one");
            // Each result is delivered only after its own app's source file is deleted.
            new File((isOne ? one : two).applicationInfo.sourceDir).delete(); // uninstalled
            shadow.receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        }
        assertTrue(activity.isFinishing());
        assertEquals(FullScanSafeActivity.class.getName(), started(activity));
    }

    @Test
    public void emptySelectionToastThenTrustIgnoresTheAppForTheNextScan() throws Exception {
        standIn.server.addBlack(install(app("com.bad.app", "Bad App", 0), 10));

        FullScanActivity activity = fullScan();
        // Lays the list out so the group checkbox and the child row exist to be clicked.
        texts(activity);
        // Clearing the group's box leaves nothing selected, and the bottom button switches to its
        // select-all label.
        activity.findViewById(R.id.btGroupCheckBox).performClick();
        assertEquals(activity.getString(R.string.fullscan_select_all), text(activity, R.id.bottom_button));
        View button = activity.findViewById(R.id.bottom_button);
        button.performClick();
        // A tap with nothing selected only shows a toast and keeps the button shown.
        assertEquals(activity.getString(R.string.select_apps_first), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, button.getVisibility());

        activity.findViewById(R.id.layout_child_hot_fullscan).performClick();
        // Trust stores the package as ignored and removes its record, and then the screen
        // finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.fs_info_dialog_bt1).performClick(); // Trust
        assertTrue(RecordDatabase.getInstance().recordAndIgnoreRecord.isIgnored("com.bad.app"));
        assertFalse(RecordDatabase.getInstance().recordAndIgnoreRecord.existsRecord("com.bad.app"));
        assertTrue(activity.isFinishing());

        // The ignored app is no longer reported, so the next scan goes straight to
        // FullScanSafeActivity.
        FullScanActivity again = fullScan();
        assertTrue(again.isFinishing());
        assertEquals(FullScanSafeActivity.class.getName(), started(again));
    }

    @Test
    public void threatsAddedToAnEmptyListGetTheThreatGroup() {
        // Even when built with empty lists, the adapter puts added threats in group 1.
        FullScanAdapter adapter = new FullScanAdapter(app, new ArrayList<>(), new ArrayList<>(), null);
        VirusScanResult bad = new VirusScanResult();
        bad.packageName = "com.bad.app";
        adapter.addThreats(Collections.singletonList(bad));
        assertEquals(1, adapter.getChildrenCount(1));
        assertEquals("com.bad.app", ((ThreatInfo) adapter.getChild(1, 0)).packageName);
    }
}
