/*
 * Follows leftover-size reporting for uninstalled apps. Packages are installed with code, data and
 * cache sizes. An unlock broadcast makes RemoveService record each app's total in the size table.
 * A PACKAGE_REMOVED delivered straight to PackageChangeReceiver starts RemoveService, which opens
 * UninstallDialogActivity with the size and count and deletes the size row. The second test runs
 * one removal on a worker thread and, while RemoveSwitch is set, removes a second app; that
 * removal starts no service and its size joins the first dialog.
 */
package com.garbevan.cleaner.security.aisecurity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.UninstallDialogActivity;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.receiver.PackageChangeReceiver;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * J13: sizes recorded on unlock; an uninstall opens the leftover dialog with the app's size. Each
 * removal costs the service's own 5 s quiet period.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers the package as installed together with its PackageStats, so size queries for it
     * return these three values.
     */
    private void install(String pkg, long code, long data, long cache) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = code;
        stats.dataSize = data;
        stats.cacheSize = cache;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    /**
     * Drains started services in order and returns the first RemoveService start, or null once the
     * queue is empty; other intents it passes over are consumed as well.
     */
    private Intent removeServiceStart() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(RemoveService.class.getName()))
                return i;
        return null;
    }

    /**
     * Idling the main looper after sending lets the manifest receivers run before the caller
     * checks their effect.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** PACKAGE_REMOVED to the manifest's receiver, called as the system would (Robolectric's
     *  broadcasts ignore the filter's data scheme). */
    private Intent uninstall(String pkg) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
        // Confirms that the manifest routes this action to PackageChangeReceiver before calling
        // the receiver directly.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(PackageChangeReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new PackageChangeReceiver().onReceive(app, intent);
        return removeServiceStart();
    }

    /**
     * Only create runs here; each test calls onHandleIntent itself, on the test thread or on a
     * worker.
     */
    private RemoveService service(Intent intent) {
        return Robolectric.buildService(RemoveService.class, intent).create().get();
    }

    private void unlock() {
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Intent unlock = removeServiceStart();
        assertEquals("UNLOCK", unlock.getStringExtra("INTENT_ACTION"));
        // Runs the unlock work synchronously; the size lookups report back on the main looper, so
        // they finish only on the idle.
        service(unlock).onHandleIntent(unlock);
        shadowOf(Looper.getMainLooper()).idle(); // the size callbacks
    }

    @Test
    public void uninstallShowsRecordedSizeAndNoRowNoDialog() {
        install("com.example.game", 5000000, 200000, 1000);
        unlock();
        // The total is stored as a string: 5000000 + 200000 + 1000 = 5201000.
        assertEquals("5201000", RecordDatabase.getInstance().sizeRecord.getPackageSize("com.example.game"));
        // at most once an hour
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(removeServiceStart());

        VirusScanResult ignored = new VirusScanResult();
        ignored.packageName = "com.example.game";
        RecordDatabase.getInstance().recordAndIgnoreRecord.addIgnore(ignored);
        // an update's removal (marked replacing) keeps the app ignored and starts no removal
        shadowOf(app).clearStartedServices();
        new PackageChangeReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.example.game")).putExtra(Intent.EXTRA_REPLACING, true));
        assertTrue(RecordDatabase.getInstance().recordAndIgnoreRecord.isIgnored("com.example.game"));
        assertNull(shadowOf(app).getNextStartedService());
        // A removal without the replacing extra drops the ignore entry and starts RemoveService
        // with the package name under INTENT_PACKAGE_NANE.
        Intent removed = uninstall("com.example.game");
        assertFalse(RecordDatabase.getInstance().recordAndIgnoreRecord.isIgnored("com.example.game"));
        assertEquals("com.example.game", removed.getStringExtra("INTENT_PACKAGE_NANE"));
        RemoveService service = service(removed);
        // Handling the removal reads the recorded size, opens the dialog with the total and count
        // as strings, and deletes the size row.
        service.onHandleIntent(removed);
        Intent dialog = shadowOf(service).getNextStartedActivity();
        assertEquals(UninstallDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("5201000", dialog.getStringExtra(RemoveService.REMOVE_TOTAL_SIZE));
        assertEquals("1", dialog.getStringExtra(RemoveService.REMOVE_TOTAL_COUNT));
        assertNull(RecordDatabase.getInstance().sizeRecord.getPackageSize("com.example.game"));

        UninstallDialogActivity activity = Robolectric.buildActivity(UninstallDialogActivity.class, dialog).setup().get();
        // 5201000 / 1048576 is about 4.96, shown rounded to one decimal as 5.0MB.
        assertEquals("The uninstalled app left 5.0MB of junk",
                ((TextView) activity.findViewById(R.id.text_size)).getText().toString());
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());

        // an app with no recorded size leaves no dialog
        removed = uninstall("com.example.unknown");
        service = service(removed);
        service.onHandleIntent(removed);
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void removalsWithinAMinuteAddUp() throws Exception {
        install("com.example.game", 5000000, 200000, 1000);
        install("com.example.chat", 1000000, 0, 0);
        unlock();

        Intent removed = uninstall("com.example.game");
        RemoveService service = service(removed);
        // Handling a removal blocks through the service's quiet period, so it runs on a worker
        // while the test thread performs the second removal.
        Thread worker = new Thread(() -> service.onHandleIntent(removed));
        worker.start();
        // Waits up to 2 s for the service to set RemoveSwitch; the second removal must happen
        // while that switch is on.
        long end = System.currentTimeMillis() + 2000;
        while (!AppHelper.getPreferences(app, RemoveService.RemoveSwitch, false) && System.currentTimeMillis() < end)
            Thread.sleep(5);

        // the second removal, while the service waits, is added to the first one's dialog
        assertNull(uninstall("com.example.chat"));
        assertNull(RecordDatabase.getInstance().sizeRecord.getPackageSize("com.example.chat"));
        // 15 s leaves room beyond the 5 s quiet period.
        worker.join(15000);
        Intent dialog = shadowOf(service).getNextStartedActivity();
        assertNotNull(dialog);
        // 5201000 + 1000000 = 6201000 over a count of 2 removals.
        assertEquals("6201000", dialog.getStringExtra(RemoveService.REMOVE_TOTAL_SIZE));
        assertEquals("2", dialog.getStringExtra(RemoveService.REMOVE_TOTAL_COUNT));
        // The switch is read with a default of true, so false proves the service cleared it when
        // done.
        assertFalse(AppHelper.getPreferences(app, RemoveService.RemoveSwitch, true));
    }
}
