package com.garbevan.cleaner.security.fullscan.activity;

import static com.garbevan.cleaner.security.Fixtures.EICAR;
import static com.garbevan.cleaner.security.Fixtures.app;
import static com.garbevan.cleaner.security.Fixtures.idleUntil;
import static com.garbevan.cleaner.security.Fixtures.install;
import static com.garbevan.cleaner.security.Fixtures.md5;
import static com.garbevan.cleaner.security.Fixtures.onStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.StandIn;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J07: the full scan. */
@RunWith(RobolectricTestRunner.class)
public class FullScanActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Stands in for the system's MediaStore files table: a row per existing path; delete removes the file. */
    public static class MediaFiles extends ContentProvider {
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            if (new File(args[0]).exists()) {
                paths.add(args[0]);
                cursor.addRow(new Object[]{paths.size() - 1});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return new File(paths.get(Integer.parseInt(uri.getLastPathSegment()))).delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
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
        info.signatures = new Signature[]{new Signature("3082abcd")};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        return apk;
    }

    private FullScanActivity fullScan() throws Exception {
        FullScanActivity activity = Robolectric.buildActivity(FullScanActivity.class).setup().get();
        View results = activity.findViewById(R.id.main_layout);
        idleUntil(100, () -> results.getVisibility() == View.VISIBLE || activity.isFinishing());
        return activity;
    }

    /** The list laid out, and the text of every view in it. */
    private static List<String> texts(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.listview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void listsBlackApksEicarBlackAppsAndWarningThenRemovesTheSelection() throws Exception {
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        PackageInfo badApp = app("com.bad.app", "Bad App", 0);
        standIn.server.addBlack(install(badApp, 10))
                .addBlack(md5(apkOnStorage("bad.apk", "com.bad.apk")));
        apkOnStorage("good.apk", "com.good.apk");
        File eicar = onStorage("Download/eicar.txt", EICAR);
        File badApk = new File(eicar.getParent(), "bad.apk");
        AppHelper.setPreferences(app, "SETTING_REAL_TIME_PROTECTION", false);

        FullScanActivity activity = fullScan();

        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("4 problems found"));
        assertTrue(texts.toString(), texts.contains("Threats (3)"));
        assertTrue(texts.toString(), texts.contains("Risks (1)"));
        assertTrue(texts.toString(), texts.contains("Bad App"));
        assertTrue(texts.toString(), texts.contains(badApk.getPath()));
        assertTrue(texts.toString(), texts.contains("EICAR.TEST.NOT-A-VIRUS"));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.scan_file_turnoff_real_time)));
        assertFalse(texts.toString(), texts.contains("[" + activity.getString(R.string.risk_level) + "] com.good.apk"));
        TextView button = activity.findViewById(R.id.bottom_button);
        assertEquals(activity.getString(R.string.fullscan_remove_all), button.getText().toString());

        button.performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult uninstall = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.bad.app", uninstall.intent.getDataString());
        assertFalse(badApk.exists());
        assertFalse(eicar.exists());
        assertTrue(AppHelper.gettPreferences(app, "SETTING_REAL_TIME_PROTECTION", false));
        assertFalse(activity.isFinishing());

        new File(badApp.applicationInfo.sourceDir).delete(); // uninstalled
        shadow.receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(FullScanSafeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptySelectionToastThenTrustIgnoresTheAppForTheNextScan() throws Exception {
        standIn.server.addBlack(install(app("com.bad.app", "Bad App", 0), 10));

        FullScanActivity activity = fullScan();
        texts(activity);
        activity.findViewById(R.id.btGroupCheckBox).performClick();
        TextView button = activity.findViewById(R.id.bottom_button);
        assertEquals(activity.getString(R.string.fullscan_select_all), button.getText().toString());
        button.performClick();
        assertEquals(activity.getString(R.string.select_apps_first), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, button.getVisibility());

        activity.findViewById(R.id.layout_child_hot_fullscan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fs_info_dialog_bt1).performClick(); // Trust
        assertTrue(RecordDatabase.getInstance().recordAndIgnoreRecord.isIgnored("com.bad.app"));
        assertFalse(RecordDatabase.getInstance().recordAndIgnoreRecord.existsRecord("com.bad.app"));
        assertTrue(activity.isFinishing());

        FullScanActivity again = fullScan();
        assertTrue(again.isFinishing());
        assertEquals(FullScanSafeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
