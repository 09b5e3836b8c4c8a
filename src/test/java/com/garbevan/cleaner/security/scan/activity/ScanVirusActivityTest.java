package com.garbevan.cleaner.security.scan.activity;

import static com.garbevan.cleaner.security.Fixtures.EICAR;
import static com.garbevan.cleaner.security.Fixtures.app;
import static com.garbevan.cleaner.security.Fixtures.idleUntil;
import static com.garbevan.cleaner.security.Fixtures.install;
import static com.garbevan.cleaner.security.Fixtures.onStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.StandIn;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** J05: the quick scan (and issue 4: the cloud query through the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class ScanVirusActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    private ScanVirusActivity scan() throws Exception {
        ScanVirusActivity activity = Robolectric.buildActivity(ScanVirusActivity.class).setup().get();
        idleUntil(400, activity::isFinishing);
        return activity;
    }

    private static Map<String, VirusScanResult> records() {
        Map<String, VirusScanResult> map = new HashMap<>();
        for (VirusScanResult r : RecordDatabase.getInstance().recordAndIgnoreRecord.queryRecords())
            map.put(r.packageName, r);
        return map;
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    @Test
    public void findsBlackAppsEicarClipboardAndJunkThenOpensDanger() throws Exception {
        standIn.server.addBlack(install(app("com.bad.one", "Bad One", 0), 10))
                .addBlack(install(app("com.bad.ignored", "Ignored", 0), 10))
                .addBlack(install(app("com.bad.system", "System", ApplicationInfo.FLAG_SYSTEM), 10));
        install(app("com.good.one", "Good One", 0), 10);
        VirusScanResult ignored = new VirusScanResult();
        ignored.packageName = "com.bad.ignored";
        RecordDatabase.getInstance().recordAndIgnoreRecord.addIgnore(ignored);
        File eicar = onStorage("Download/eicar.com", EICAR);
        onStorage("Download/big.com", EICAR + "\n" + new String(new char[80]).replace('\0', 'x'));
        onStorage("Android/data/com.some.app/cache/c", new String(new char[1500]).replace('\0', 'j'));
        copy("my password");

        ScanVirusActivity activity = scan();

        Map<String, VirusScanResult> records = records();
        assertEquals("black", records.get("com.bad.one").safeType);
        assertTrue(records.get("com.bad.one").virusName.matches("Trojan\\.Android\\.hbagent\\.[a-z]{4}"));
        assertEquals("", records.get("com.good.one").safeType); // unlisted: not a threat
        assertFalse(records.containsKey("com.bad.ignored"));
        assertFalse(records.containsKey("com.bad.system"));
        VirusScanResult found = records.get("EICAR." + AppHelper.getStringMd5(eicar.getPath()));
        assertEquals("EICAR.TEST.NOT-A-VIRUS", found.virusName);
        assertEquals(2, RecordDatabase.getInstance().recordAndIgnoreRecord.countBySafeType("black"));

        assertEquals("2", ((TextView) activity.findViewById(R.id.count_junk)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.count_threat)).getText().toString());
        String suspicious = AppHelper.gettPreferences(app, "SUSPICIOUS LIST", "");
        assertTrue(suspicious, suspicious.contains("\"type\":\"Clipboard Privacy\",\"count\":1"));
        assertTrue(suspicious, suspicious.contains("\"type\":\"Junk Files\""));
        assertEquals(DangerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineScanLeavesAppsUnknownAndOpensSafeWithAppCounts() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        standIn.server.addBlack(install(app("com.bad.one", "Bad One", 0), 10));
        install(app("com.sys.one", "Sys", ApplicationInfo.FLAG_SYSTEM), 10);
        AppHelper.setPreferences(app, "SETTING_CLIPBOARD", false);
        copy("my password");

        ScanVirusActivity activity = scan();

        assertEquals("", records().get("com.bad.one").safeType);
        assertFalse(AppHelper.gettPreferences(app, "SETTING_IS_FIRST_SCAN", true));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SafeActivity.class.getName(), next.getComponent().getClassName());
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class, next).setup().get();
        assertEquals("3", ((TextView) safe.findViewById(R.id.textview_app_count)).getText().toString());
        assertEquals("1", ((TextView) safe.findViewById(R.id.textview_system_app_count)).getText().toString());
    }
}
