package com.garbevan.cleaner.security.scan.activity;

import static com.garbevan.cleaner.security.Fixtures.EICAR;
import static com.garbevan.cleaner.security.Fixtures.idleUntil;
import static com.garbevan.cleaner.security.Fixtures.onStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.database.RecordAndIgnoreRecord;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J06: the threat screen. */
@RunWith(RobolectricTestRunner.class)
public class DangerActivityTest {

    private static final String CLIPBOARD = "{\"type\":\"Clipboard Privacy\",\"count\":1,\"info\":\"items in clipboard\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordAndIgnoreRecord db = RecordDatabase.getInstance().recordAndIgnoreRecord;

    private File black(String pkg, String path) throws Exception {
        File file = onStorage(path, "file of " + pkg);
        VirusScanResult r = new VirusScanResult();
        r.packageName = pkg;
        r.label = pkg;
        r.filePath = file.getPath();
        r.virusName = "Trojan.Android.hbagent.abcd";
        r.safeType = "black";
        db.insertRecord(r);
        return file;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int list, int position) {
        ListView view = a.findViewById(list);
        view.measure(0, 0);
        view.layout(0, 0, 1000, 3000);
        return view.getChildAt(position);
    }

    @Test
    public void threatsAndSuspiciousRowsAreHandledUntilSafe() throws Exception {
        File apk = black("com.bad.one", "apps/bad.apk");
        File eicar = black("EICAR.1234", "Download/eicar.com");
        VirusScanResult ignored = new VirusScanResult();
        ignored.packageName = "com.bad.ignored";
        db.addIgnore(ignored);
        black("com.bad.ignored", "apps/ignored.apk");
        black("com.bad.gone", "apps/gone.apk").delete();
        File junk = onStorage("Android/data/com.some.app/cache/c", "junk");
        AppHelper.setPreferences(app, "SUSPICIOUS LIST", "[" + CLIPBOARD
                + ",{\"type\":\"Junk Files\",\"count\":2048,\"info\":\"junk\"}]");
        AppHelper.setPreferences(app, "IS_FIRST_SCAN", false);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "my password"));

        DangerActivity activity = Robolectric.buildActivity(DangerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("4 issues found", text(activity, R.id.threats_summary));
        assertEquals(activity.getString(R.string.malicious_found), text(activity, R.id.threats_info));
        assertEquals(View.GONE, activity.findViewById(R.id.safe_banner).getVisibility());
        assertFalse(db.existsRecord("com.bad.gone"));
        ListView threats = activity.findViewById(R.id.scan_threat_list);
        assertEquals(2, threats.getCount());
        assertEquals("2.0KB junk", ((TextView) row(activity, R.id.scan_suspicious_list, 1)
                .findViewById(R.id.suspicious_record_text)).getText().toString());

        // info dialog of the app threat
        View appRow = row(activity, R.id.scan_threat_list, 0);
        threats.performItemClick(appRow, 0, 0);
        TextView path = ShadowDialog.getLatestDialog().findViewById(R.id.path_label);
        assertTrue(path.getText().toString().endsWith(apk.getPath()));

        // EICAR: file and row go at once
        row(activity, R.id.scan_threat_list, 1).findViewById(R.id.scan_threat_item_delete).performClick();
        assertFalse(eicar.exists());
        assertEquals(1, threats.getCount());

        // app: uninstaller, then the row goes once its file is gone
        appRow.findViewById(R.id.scan_threat_item_delete).performClick();
        ShadowActivity.IntentForResult uninstall = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.bad.one", uninstall.intent.getDataString());
        shadow.receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertEquals(1, threats.getCount()); // still installed
        apk.delete();
        shadow.receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertEquals(0, threats.getCount());
        assertEquals("2 issues found", text(activity, R.id.threats_summary));
        assertEquals(activity.getString(R.string.no_malicious_found), text(activity, R.id.threats_info));

        // suspicious rows: clipboard cleared, Android/data emptied
        ListView suspicious = activity.findViewById(R.id.scan_suspicious_list);
        suspicious.performItemClick(row(activity, R.id.scan_suspicious_list, 0), 0, 0);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(activity.isFinishing());
        suspicious.performItemClick(row(activity, R.id.scan_suspicious_list, 0), 0, 0);
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data");
        idleUntil(100, () -> data.list().length == 0);
        assertFalse(junk.exists());

        assertTrue(activity.isFinishing());
        assertEquals(SafeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, AppHelper.gettPreferences(app, "SUSPICIOUS LIST", null));
    }

    @Test
    public void realTimeProtectionDetailAndClearAll() throws Exception {
        black("com.bad.one", "apps/one.apk");
        black("com.bad.two", "apps/two.apk");
        black("com.bad.three", "apps/three.apk");
        AppHelper.setPreferences(app, "SUSPICIOUS LIST", "[" + CLIPBOARD + "]");
        AppHelper.setPreferences(app, "SETTING_REAL_TIME_PROTECTION", false);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "my password"));

        DangerActivity activity = Robolectric.buildActivity(DangerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("5 issues found", text(activity, R.id.threats_summary)); // protection off counts
        assertEquals(View.VISIBLE, activity.findViewById(R.id.safe_banner).getVisibility());
        activity.findViewById(R.id.action_turn_on_real_time_protection).performClick();
        assertEquals("4 issues found", text(activity, R.id.threats_summary));
        assertTrue(AppHelper.gettPreferences(app, "SETTING_REAL_TIME_PROTECTION", false));
        assertEquals(View.GONE, activity.findViewById(R.id.safe_banner).getVisibility());

        // detail: its confirm only drops the record
        row(activity, R.id.scan_threat_list, 0).findViewById(R.id.scan_threat_item_detail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.com_dialog_cancel_btn).performClick();
        assertFalse(db.existsRecord("com.bad.one"));
        assertEquals("3 issues found", text(activity, R.id.threats_summary));

        // clear all: suspicious handled, then one uninstall after another
        activity.findViewById(R.id.action_clear_action).performClick();
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(null, AppHelper.gettPreferences(app, "SUSPICIOUS LIST", null));
        ShadowActivity.IntentForResult first = shadow.getNextStartedActivityForResult();
        assertEquals("package:com.bad.two", first.intent.getDataString());
        assertEquals(2, first.requestCode);
        assertEquals(null, shadow.getNextStartedActivityForResult());
        shadow.receiveResult(first.intent, Activity.RESULT_CANCELED, null);
        assertEquals("package:com.bad.three", shadow.getNextStartedActivityForResult().intent.getDataString());
    }
}
