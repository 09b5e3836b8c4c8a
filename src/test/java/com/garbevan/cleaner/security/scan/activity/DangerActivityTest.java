/*
 * Tests the threat screen. black() writes a file on storage and inserts a black record pointing to
 * it. row() forces the list to lay out so its row views exist. The first test works through the
 * issue count, the protection toggle, the detail dialog, deleting a file, uninstall results,
 * clearing a suspicious item and clear all, until the screen finishes into SafeActivity. The
 * second checks that a recycled row and clear all act on the right record.
 */
package com.garbevan.cleaner.security.scan.activity;

import static com.garbevan.cleaner.security.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.ListView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.database.*;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

/** J06: the threat screen. */
@RunWith(RobolectricTestRunner.class)
public class DangerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The record table the screen reads; every black() call writes into it.
     */
    private final RecordAndIgnoreRecord db = RecordDatabase.getInstance().recordAndIgnoreRecord;

    private File black(String pkg, String path) throws Exception {
        // onStorage creates the file with the given text, so the record points at a real file.
        File file = onStorage(path, "file of " + pkg);
        VirusScanResult r = new VirusScanResult();
        // The package name doubles as the label.
        r.packageName = r.label = pkg;
        r.filePath = file.getPath();
        r.virusName = "Trojan.Android.hbagent.abcd";
        r.safeType = "black";
        db.insertRecord(r);
        return file;
    }

    private static View row(Activity a, int list, int position) {
        ListView view = a.findViewById(list);
        // Measuring with 0 (unspecified) and laying out at 1000 by 3000 makes rows exist without a
        // real window.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 3000);
        return view.getChildAt(position);
    }

    @Test
    public void threatsAndSuspiciousItemsAreHandledUntilSafe() throws Exception {
        File apk = black("com.bad.one", "apps/one.apk");
        File eicar = black("EICAR.1234", "Download/eicar.com");
        File two = black("com.bad.two", "apps/two.apk");
        File three = black("com.bad.three", "apps/three.apk");
        // Deleting the file at once leaves a record whose file is gone, which the screen drops.
        black("com.bad.gone", "apps/gone.apk").delete();
        File junk = onStorage("Android/data/com.some.app/cache/c", "junk");
        File kept = onStorage("Android/data/com.some.app/files/notes", "mine");
        // Two suspicious entries; the junk count 2048 is shown as 2048 / 1024 = "2.0KB".
        AppHelper.setPreferences(app, "SUSPICIOUS LIST", "[{\"type\":\"Clipboard Privacy\",\"count\":1,\"info\":\"in clipboard\"},"
                + "{\"type\":\"Junk Files\",\"count\":2048,\"info\":\"junk\"}]");
        AppHelper.setPreferences(app, "SETTING_REAL_TIME_PROTECTION", false);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // A non-empty clip is what the clipboard entry will clear.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "my password"));

        DangerActivity activity = Robolectric.buildActivity(DangerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ListView threats = activity.findViewById(R.id.scan_threat_list);
        assertEquals(4, threats.getCount()); // not the one whose file is gone
        // 4 threats, 2 suspicious entries and protection switched off make 7.
        assertEquals("7 issues found", text(activity, R.id.threats_summary)); // protection off counts
        assertEquals(activity.getString(R.string.malicious_found), text(activity, R.id.threats_info));
        assertEquals("2.0KB junk", text(row(activity, R.id.scan_suspicious_list, 1), R.id.suspicious_record_text));
        activity.findViewById(R.id.action_turn_on_real_time_protection).performClick();
        assertEquals("6 issues found", text(activity, R.id.threats_summary));
        assertTrue(AppHelper.getPreferences(app, "SETTING_REAL_TIME_PROTECTION", false));

        // This row view is kept and clicked again later for its delete button.
        View appRow = row(activity, R.id.scan_threat_list, 0);
        threats.performItemClick(appRow, 0, 0);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(dialog, R.id.path_label).endsWith(apk.getPath()));

        // Row 1 is the EICAR file: delete removes the file directly, without an uninstall.
        row(activity, R.id.scan_threat_list, 1).findViewById(R.id.scan_threat_item_delete).performClick();
        assertFalse(eicar.exists());
        assertEquals(3, threats.getCount());

        appRow.findViewById(R.id.scan_threat_item_delete).performClick();
        // An app threat's delete starts an uninstall for result instead.
        IntentForResult uninstall = shadow.getNextStartedActivityForResult();
        assertEquals("package:com.bad.one", uninstall.intent.getDataString());
        // A cancelled result while the app is still there keeps the row.
        shadow.receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, threats.getCount()); // still installed
        // The file is removed before the OK result, and the row count then drops to 2.
        apk.delete();
        shadow.receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertEquals(2, threats.getCount());

        ListView suspicious = activity.findViewById(R.id.scan_suspicious_list);
        // The clipboard row empties the clip to "", leaving 2 threats and 1 junk entry: 3 issues.
        suspicious.performItemClick(row(activity, R.id.scan_suspicious_list, 0), 0, 0);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("3 issues found", text(activity, R.id.threats_summary));

        // clear all: the junk row empties each app's cache folder, then one uninstall after another
        settle(() -> activity.findViewById(R.id.action_clear_action).performClick());
        // The cache folder is emptied but kept.
        assertArrayEquals(new String[0], junk.getParentFile().list());
        assertTrue(kept.exists()); // the app's own data stays
        // Clear all also removes the suspicious list preference.
        assertNull(AppHelper.getPreferences(app, "SUSPICIOUS LIST", null));
        uninstall = shadow.getNextStartedActivityForResult();
        assertEquals("package:com.bad.two", uninstall.intent.getDataString());
        // Only one uninstall is pending at a time; the next starts after an OK result.
        assertNull(shadow.getNextStartedActivityForResult());
        two.delete();
        shadow.receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        uninstall = shadow.getNextStartedActivityForResult();
        assertEquals("package:com.bad.three", uninstall.intent.getDataString());
        // The screen stays open while a threat remains.
        assertFalse(activity.isFinishing());
        three.delete();
        shadow.receiveResult(uninstall.intent, Activity.RESULT_OK, null);

        // With no threats and nothing suspicious it finishes and starts SafeActivity.
        assertTrue(activity.isFinishing()); // no threats, nothing suspicious
        assertEquals(SafeActivity.class.getName(), started(activity));
    }

    @Test
    public void recycledRowsAndClearAllKeepToTheirOwnThreats() throws Exception {
        // Records are inserted in order: EICAR file, then com.bad.one, then com.bad.two.
        File eicar = black("EICAR.5678", "Download/eicar.com");
        black("com.bad.one", "apps/one.apk");
        black("com.bad.two", "apps/two.apk");
        DangerActivity activity = Robolectric.buildActivity(DangerActivity.class).setup().get();
        ListView threats = activity.findViewById(R.id.scan_threat_list);

        // the row made for the EICAR file is reused for com.bad.two
        View recycled = threats.getAdapter().getView(2, threats.getAdapter().getView(0, null, threats), threats);
        recycled.findViewById(R.id.scan_threat_item_detail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.com_dialog_cancel_btn).performClick(); // its OK
        // Only com.bad.two's record goes; the EICAR record that first used the view stays.
        assertFalse(db.existsRecord("com.bad.two"));
        assertTrue(db.existsRecord("EICAR.5678"));

        // clear all: the EICAR file goes at once and the batch goes on to the app
        activity.findViewById(R.id.action_clear_action).performClick();
        // The EICAR file is deleted at once, and the first uninstall requested is for com.bad.one.
        assertFalse(eicar.exists());
        assertEquals("package:com.bad.one", shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
    }
}
