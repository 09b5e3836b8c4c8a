/*
 * Drives ScanVirusActivity's quick scan under Robolectric. Each test sets up installed apps, files
 * on storage and the clipboard, builds the activity and idles it until it is finishing. It then
 * reads the results from the record database, the activity's counters, the "SUSPICIOUS LIST"
 * preference and the next started activity. Apps meant to come back as threats are registered
 * through addBlack on the StandIn rule's server. Other tests press back early to check that the
 * scan's worker thread ends, and run with no active network.
 */
package com.garbevan.cleaner.security.scan.activity;

import static com.garbevan.cleaner.security.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.StandIn;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J05: the quick scan, its cloud query answered by the stand-in server (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class ScanVirusActivityTest {

    /**
     * As a JUnit rule, the server is set up around each test, and what each test passes to
     * addBlack decides which apps come back black.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Text on the clipboard gives the clipboard privacy check one item to count.
     * Fixtures.idleUntil then drives the looper until the activity is finishing.
     */
    private ScanVirusActivity scan() throws Exception {
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "my password"));
        ScanVirusActivity activity = Robolectric.buildActivity(ScanVirusActivity.class).setup().get();
        idleUntil(400, activity::isFinishing);
        return activity;
    }

    /**
     * Indexes the stored records by package name; when two records share a name, the later one
     * replaces the earlier one.
     */
    private static Map<String, VirusScanResult> records() {
        Map<String, VirusScanResult> map = new HashMap<>();
        for (VirusScanResult r : RecordDatabase.getInstance().recordAndIgnoreRecord.queryRecords())
            map.put(r.packageName, r);
        return map;
    }

    @Test
    public void findsBlackAppsEicarClipboardAndJunkThenOpensDanger() throws Exception {
        // Three apps are black on the server, but the ignored one and the FLAG_SYSTEM one must
        // still be left out of the records, so only com.bad.one counts as a threat.
        standIn.server.addBlack(install(app("com.bad.one", "Bad One", 0), 10))
                .addBlack(install(app("com.bad.ignored", "Ignored", 0), 10))
                .addBlack(install(app("com.bad.system", "System", ApplicationInfo.FLAG_SYSTEM), 10));
        install(app("com.good.one", "Good One", 0), 10);
        VirusScanResult ignored = new VirusScanResult();
        ignored.packageName = "com.bad.ignored";
        RecordDatabase.getInstance().recordAndIgnoreRecord.addIgnore(ignored);
        File eicar = onStorage("Download/eicar.com", EICAR);
        onStorage("Download/big.com", EICAR + new String(new char[61])); // 129 bytes: not read
        onStorage("Android/data/com.some.app/cache/c", "junk");
        onStorage("Android/data/com.some.app/files/notes", new String(new char[100000])); // not junk

        ScanVirusActivity activity = scan();

        Map<String, VirusScanResult> records = records();
        assertEquals("black", records.get("com.bad.one").safeType);
        assertTrue(records.get("com.bad.one").virusName.matches("Trojan\\.Android\\.hbagent\\.[a-z]{4}"));
        assertEquals("", records.get("com.good.one").safeType); // unlisted: not a threat
        assertFalse(records.containsKey("com.bad.ignored"));
        assertFalse(records.containsKey("com.bad.system"));
        // File hits are keyed by "EICAR." plus the MD5 of the file's path, not by a package name.
        VirusScanResult found = records.get("EICAR." + AppHelper.getStringMd5(eicar.getPath()));
        assertEquals("EICAR.TEST.NOT-A-VIRUS", found.virusName);

        assertEquals("2", text(activity, R.id.count_junk));
        assertEquals("1", text(activity, R.id.count_threat));
        String suspicious = AppHelper.getPreferences(app, "SUSPICIOUS LIST", "");
        assertTrue(suspicious, suspicious.contains("\"type\":\"Clipboard Privacy\",\"count\":1"));
        Matcher junk = Pattern.compile("\"type\":\"Junk Files\",\"count\":(\\d+)").matcher(suspicious);
        // The junk total is parsed from the preference text and must stay below 100000, which
        // holds only if the 100000-character notes file under files/ was not counted.
        assertTrue(suspicious, junk.find() && Long.parseLong(junk.group(1)) < 100000);
        assertEquals(DangerActivity.class.getName(), started(activity));
    }

    @Test
    public void backDuringTheAppStageEndsTheScanWorker() throws Exception {
        install(app("com.good.one", "Good One", 0), 10);
        // Threads alive before the activity exists are recorded so that only threads started by
        // the scan are joined. The "Thread-" prefix is the default name Java gives an unnamed
        // Thread.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ScanVirusActivity activity = Robolectric.buildActivity(ScanVirusActivity.class).setup().get();
        activity.onBackPressed(); // long before recordTask has taken progress to 80
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                // Each new worker gets up to ten seconds to end. One still alive after that kept
                // waiting even though back was pressed.
                t.join(10000);
                assertFalse(t.getName() + " still waits for progress 80", t.isAlive());
            }
        }
    }

    @Test
    public void offlineScanLeavesAppsUnknownAndOpensSafeWithAppCounts() throws Exception {
        // A null active network puts the scan offline, so com.bad.one must keep an empty safeType
        // even though the server lists it as black.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        standIn.server.addBlack(install(app("com.bad.one", "Bad One", 0), 10));
        install(app("com.sys.one", "Sys", ApplicationInfo.FLAG_SYSTEM), 10);
        // With the clipboard check off and no threat classified, the scan has nothing to report
        // and must end on SafeActivity.
        AppHelper.setPreferences(app, "SETTING_CLIPBOARD", false);

        ScanVirusActivity activity = scan();

        assertEquals("", records().get("com.bad.one").safeType);
        assertFalse(AppHelper.getPreferences(app, "SETTING_IS_FIRST_SCAN", true));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SafeActivity.class.getName(), next.getComponent().getClassName());
        // Built with the very intent the scan started, so SafeActivity receives whatever the scan
        // put into it.
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class, next).setup().get();
        // 3 counts com.bad.one, com.sys.one and the app itself; the system count of 1 is
        // com.sys.one, the only app installed with FLAG_SYSTEM.
        assertEquals("3", text(safe, R.id.textview_app_count)); // with the app itself
        assertEquals("1", text(safe, R.id.textview_system_app_count));
    }
}
