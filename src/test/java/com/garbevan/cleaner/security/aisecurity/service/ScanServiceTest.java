/*
 * Checks how a newly added package is scanned. The added helper delivers PACKAGE_ADDED straight to
 * PackageChangeReceiver and verifies it starts ScanService and then AppManagerService with
 * APPMANAGER_ADD. It then runs the scan service. A package on the rule server's black list opens
 * VirusDialogActivity and is stored as a black record, unless it is ignored or real-time
 * protection is off. A clean package instead posts notification 2, whose views and tap intent lead
 * to an AppShowActivity card.
 */
package com.garbevan.cleaner.security.aisecurity.service;

import static com.garbevan.cleaner.security.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.StandIn;
import com.garbevan.cleaner.security.aisecurity.activity.*;
import com.garbevan.cleaner.security.aisecurity.database.*;
import com.garbevan.cleaner.security.aisecurity.receiver.PackageChangeReceiver;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.appmanager.service.AppManagerService;
import com.garbevan.cleaner.security.scan.activity.DangerActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** J09: a newly installed app is scanned (PACKAGE_ADDED, PackageChangeReceiver, ScanService). */
@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {

    /**
     * Provides the server the scan runs against; addBlack below puts a package on its black list.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared record and ignore table; reads below see what the service wrote in earlier steps of
     * the same test.
     */
    private final RecordAndIgnoreRecord db = RecordDatabase.getInstance().recordAndIgnoreRecord;

    /** PACKAGE_ADDED to the manifest's receiver (the host's sendBroadcast ignores its data scheme). */
    private ScanService added(String pkg) {
        // Start order is checked: ScanService must come off the queue first, then
        // AppManagerService, for the same package.
        shadowOf(app).clearStartedServices();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        assertEquals(PackageChangeReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
        new PackageChangeReceiver().onReceive(app, added);
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals(ScanService.class.getName(), scan.getComponent().getClassName());
        Intent manager = shadowOf(app).getNextStartedService();
        assertEquals(AppManagerService.class.getName(), manager.getComponent().getClassName());
        assertEquals("APPMANAGER_ADD " + pkg, manager.getAction() + " " + manager.getStringExtra("APPMANAGER_PACKAGENAME"));
        // Runs the service with start id 1; callers wait for its background work with idleUntil.
        return Robolectric.buildService(ScanService.class, scan).create().startCommand(0, 1).get();
    }

    private Notification scanNotification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
    }

    @Test
    public void blackNewAppOpensVirusDialogUnlessIgnoredOrProtectionOff() throws Exception {
        // The second argument to install sets the package size, as 2 * 1024 * 1024 later shows as
        // 2.0MB.
        standIn.server.addBlack(install(app("com.bad.app", "Bad App", 0), 4096));
        VirusScanResult ignored = new VirusScanResult();
        ignored.packageName = "com.bad.app";
        db.addIgnore(ignored);
        ScanService service = added("com.bad.app");
        // An ignored package ends the scan with no record or dialog; the service stopping itself
        // marks that end.
        idleUntil(100, () -> shadowOf(service).isStoppedBySelf());
        db.removeIgnore("com.bad.app");
        // With protection off the scan also ends quietly, so both runs leave zero records and
        // start no activity.
        AppHelper.setPreferences(app, "SETTING_REAL_TIME_PROTECTION", false);
        ScanService off = added("com.bad.app");
        idleUntil(100, () -> shadowOf(off).isStoppedBySelf());
        assertEquals(0, db.queryRecords().size());
        assertNull(shadowOf(app).getNextStartedActivity());

        AppHelper.setPreferences(app, "SETTING_REAL_TIME_PROTECTION", true);
        added("com.bad.app");
        // The third run, with the app no longer ignored and protection on, must open the virus
        // dialog and post no scan notification.
        idleUntil(100, () -> shadowOf(app).peekNextStartedActivity() != null);

        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(VirusDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("com.bad.app", db.queryBySafeType("black").get(0).packageName);
        assertNull(scanNotification());
        VirusDialogActivity one = Robolectric.buildActivity(VirusDialogActivity.class, dialog).setup().get();
        assertEquals("Bad App", text(one, R.id.text_name));
        // Only the fixed prefix of the description is checked.
        assertTrue(text(one, R.id.text_desc).startsWith("Trojan.Android.hbagent."));
        one.findViewById(R.id.text_action).performClick();
        Intent uninstall = shadowOf(one).getNextStartedActivity();
        // The action button asks the system to delete the package through ACTION_DELETE with a
        // package: URI, then closes the dialog.
        assertEquals(Intent.ACTION_DELETE + " package:com.bad.app", uninstall.getAction() + " " + uninstall.getDataString());
        assertTrue(one.isFinishing());

        // With a second black record, the same dialog intent shows a threat count instead of a
        // name, and its action goes to DangerActivity.
        VirusScanResult second = new VirusScanResult();
        second.packageName = "com.bad.two";
        second.safeType = "black";
        db.insertRecord(second);
        VirusDialogActivity many = Robolectric.buildActivity(VirusDialogActivity.class, dialog).setup().get();
        assertEquals("2 threats found", text(many, R.id.text_name));
        many.findViewById(R.id.text_action).performClick();
        assertEquals(DangerActivity.class.getName(), started(many));
    }

    @Test
    public void cleanNewAppGetsNotificationThatOpensItsCard() throws Exception {
        PackageInfo info = app("com.good.app", "Good App", 0);
        install(info, 2 * 1024 * 1024);
        // Registers archive info for the app's source path, so the package can also be read from
        // its file.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(info.applicationInfo.sourceDir, info);

        ScanService service = added("com.good.app");
        idleUntil(100, () -> scanNotification() != null);

        // contentView is a RemoteViews; applying it into a FrameLayout inflates real views so
        // their texts can be read.
        View content = scanNotification().contentView.apply(app, new FrameLayout(app));
        assertEquals("Good App has been scanned", text(content, R.id.notify_name));
        assertEquals("Size: 2.0MB", text(content, R.id.notify_size));
        Intent open = shadowOf(scanNotification().contentIntent).getSavedIntent();
        AppShowActivity card = Robolectric.buildActivity(AppShowActivity.class, open).setup().get();
        assertEquals("Good App", text(card, R.id.app_name));
        assertEquals("Version 1.0 (3)", text(card, R.id.app_version));
        assertEquals("com.good.app", text(card, R.id.app_package));
        // The storage label uses a full-width colon, and the string must match it exactly.
        assertEquals("Storage： 2.0MB", text(card, R.id.app_storage));

        // the same service then scans a second new app, and shows and stores that app's own size
        install(app("com.good.two", "Good Two", 0), 1024 * 1024);
        // Calls onStartCommand directly on the live service with start id 2, so the same instance
        // handles a second package.
        service.onStartCommand(new Intent(app, ScanService.class).putExtra("INTENT_PACKAGE_NANE", "com.good.two"), 0, 2);
        idleUntil(100, () -> text(scanNotification().contentView.apply(app, new FrameLayout(app)), R.id.notify_name).startsWith("Good Two"));
        assertEquals("Size: 1.0MB", text(scanNotification().contentView.apply(app, new FrameLayout(app)), R.id.notify_size));
        // 1024 * 1024 = 1048576 bytes, stored as a string and shown as 1.0MB.
        assertEquals("1048576", RecordDatabase.getInstance().sizeRecord.getPackageSize("com.good.two"));
    }
}
