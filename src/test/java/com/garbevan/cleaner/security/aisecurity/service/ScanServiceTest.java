package com.garbevan.cleaner.security.aisecurity.service;

import static com.garbevan.cleaner.security.Fixtures.app;
import static com.garbevan.cleaner.security.Fixtures.idleUntil;
import static com.garbevan.cleaner.security.Fixtures.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.StandIn;
import com.garbevan.cleaner.security.aisecurity.activity.AppShowActivity;
import com.garbevan.cleaner.security.aisecurity.activity.VirusDialogActivity;
import com.garbevan.cleaner.security.aisecurity.database.RecordAndIgnoreRecord;
import com.garbevan.cleaner.security.aisecurity.receiver.PackageChangeReceiver;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.appmanager.service.AppManagerService;
import com.garbevan.cleaner.security.scan.activity.DangerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J09: a newly installed app is scanned (PACKAGE_ADDED, PackageChangeReceiver, ScanService). */
@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordAndIgnoreRecord db = RecordDatabase.getInstance().recordAndIgnoreRecord;

    /**
     * The system's PACKAGE_ADDED broadcast, to the receiver the manifest names for it (the host's
     * sendBroadcast drops the filter's data scheme); returns the ScanService the receiver started.
     */
    private ScanService added(String pkg) {
        shadowOf(app).clearStartedServices();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(PackageChangeReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new PackageChangeReceiver().onReceive(app, added);
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals(ScanService.class.getName(), scan.getComponent().getClassName());
        Intent manager = shadowOf(app).getNextStartedService();
        assertEquals(AppManagerService.class.getName(), manager.getComponent().getClassName());
        assertEquals("APPMANAGER_ADD", manager.getAction());
        assertEquals(pkg, manager.getStringExtra("APPMANAGER_PACKAGENAME"));
        return Robolectric.buildService(ScanService.class, scan).create().startCommand(0, 1).get();
    }

    private Notification scanNotification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void blackNewAppOpensVirusDialog() throws Exception {
        standIn.server.addBlack(install(app("com.bad.app", "Bad App", 0), 4096));

        added("com.bad.app");
        idleUntil(100, () -> shadowOf(app).peekNextStartedActivity() != null);

        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(VirusDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("com.bad.app", db.queryBySafeType("black").get(0).packageName);
        assertNull(scanNotification());
        VirusDialogActivity one = Robolectric.buildActivity(VirusDialogActivity.class, dialog).setup().get();
        assertEquals("Bad App", text(one, R.id.text_name));
        assertTrue(text(one, R.id.text_desc).startsWith("Trojan.Android.hbagent."));
        one.findViewById(R.id.text_action).performClick();
        Intent uninstall = shadowOf(one).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.bad.app", uninstall.getDataString());
        assertTrue(one.isFinishing());

        VirusScanResult second = new VirusScanResult();
        second.packageName = "com.bad.two";
        second.safeType = "black";
        db.insertRecord(second);
        VirusDialogActivity many = Robolectric.buildActivity(VirusDialogActivity.class, dialog).setup().get();
        assertEquals("2 threats found", text(many, R.id.text_name));
        many.findViewById(R.id.text_action).performClick();
        assertEquals(DangerActivity.class.getName(),
                shadowOf(many).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cleanNewAppGetsNotificationThatOpensItsCard() throws Exception {
        PackageInfo info = app("com.good.app", "Good App", 0);
        install(info, 2 * 1024 * 1024);
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(info.applicationInfo.sourceDir, info);

        added("com.good.app");
        idleUntil(100, () -> scanNotification() != null);

        View content = scanNotification().contentView.apply(app, new FrameLayout(app));
        assertEquals("Good App has been scanned", ((TextView) content.findViewById(R.id.notify_name)).getText().toString());
        assertEquals("Size: 2.0MB", ((TextView) content.findViewById(R.id.notify_size)).getText().toString());
        Intent open = shadowOf(scanNotification().contentIntent).getSavedIntent();
        assertEquals(AppShowActivity.class.getName(), open.getComponent().getClassName());
        AppShowActivity card = Robolectric.buildActivity(AppShowActivity.class, open).setup().get();
        assertEquals("Good App", text(card, R.id.app_name));
        assertEquals("Version 1.0 (3)", text(card, R.id.app_version));
        assertEquals("com.good.app", text(card, R.id.app_package));
        assertEquals("Storage： 2.0MB", text(card, R.id.app_storage));
    }

    @Test
    public void ignoredAppsAndProtectionOffAreNotScanned() throws Exception {
        standIn.server.addBlack(install(app("com.bad.app", "Bad App", 0), 4096));
        VirusScanResult ignored = new VirusScanResult();
        ignored.packageName = "com.bad.app";
        db.addIgnore(ignored);
        ScanService service = added("com.bad.app");
        idleUntil(100, () -> shadowOf(service).isStoppedBySelf());

        db.removeIgnore("com.bad.app");
        AppHelper.setPreferences(app, "SETTING_REAL_TIME_PROTECTION", false);
        ScanService off = added("com.bad.app");
        idleUntil(100, () -> shadowOf(off).isStoppedBySelf());

        assertEquals(0, db.queryRecords().size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(scanNotification());
    }
}
