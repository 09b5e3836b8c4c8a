/*
 * Checks the state MyApplication.onCreate leaves behind in a Robolectric application. The first
 * test reads what the runner's own start of the application produced: the files path statics, the
 * boost asset copied and made executable, record.db, and the APPMANAGER_INIT service intent. The
 * second test simulates a later process by seeding the package's version, signature and APK,
 * resetting the three database singletons and the started-service record, and calling onCreate
 * again over the same files folder. The AppConstants identity fields are then compared with md5
 * values computed here.
 */
package com.garbevan.cleaner.security.aisecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.lib.report.ReportDatabase;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.appmanager.service.AppManagerService;
import com.garbevan.cleaner.security.gameboost.util.GameDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** J01: what MyApplication.onCreate leaves behind at process start. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /**
     * Robolectric creates this application and runs its onCreate before each test, so the first
     * test only inspects what that call left.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartCopiesBoostAndOpensDatabases() throws Exception {
        File files = app.getFilesDir();
        assertEquals(files.getAbsolutePath(), MyApplication.sFilesDir);
        File boost = new File(files, "boost");
        assertEquals(boost.getPath(), MyApplication.sBoostExecutable);
        try (InputStream asset = app.getAssets().open("boost")) {
            // The copy must equal the asset byte for byte, so a truncated or partial copy fails
            // here rather than at run time.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(boost.toPath()));
        }
        // chmod runs without being waited for.
        for (long end = System.currentTimeMillis() + 5000; !boost.canExecute() && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        // The poll above gives the unawaited chmod up to 5 s; this is the assert that fails if the
        // executable bit never appears.
        assertTrue(boost.canExecute());

        assertTrue(new File(files, "record.db").exists());
        // getNextStartedService takes the recorded startService intents in order; on a first start
        // this one must be the AppManagerService init request.
        Intent init = shadowOf(app).getNextStartedService();
        assertEquals(AppManagerService.class.getName(), init.getComponent().getClassName());
        assertEquals("APPMANAGER_INIT", init.getAction());
    }

    @Test
    public void laterStartFillsIdentityAndStartsNoInit() throws Exception {
        File apk = new File(app.getCacheDir(), "base.apk");
        Files.write(apk.toPath(), "apk bytes".getBytes());
        byte[] cert = {1, 2, 3, 4};
        // The shadow PackageManager answers for the app's own package from this mutable
        // PackageInfo, so the version, signature and sourceDir set here are what onCreate reads.
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        pi.versionCode = 7;
        pi.versionName = "1.7";
        pi.signatures = new Signature[]{new Signature(cert)};
        pi.applicationInfo.sourceDir = apk.getPath();

        // A new process over the same files folder: its statics start empty.
        RecordDatabase.Uninit();
        GameDatabase.Uninit();
        ReportDatabase.Uninit();
        // Clearing the record of the first start's init intent lets the assertNull at the end
        // prove that this second onCreate started no service.
        shadowOf(app).clearStartedServices();
        app.onCreate();

        assertEquals(7, AppConstants.sVersionCode);
        assertEquals("1.7", AppConstants.sVersionName);
        assertEquals(app.getPackageName(), AppConstants.sPackageName);
        // The expected digests come from the same AppHelper.getByteMd5 over the APK bytes and the
        // four-byte certificate, so the test checks which inputs are hashed rather than a fixed
        // digest.
        assertEquals(AppHelper.getByteMd5(Files.readAllBytes(apk.toPath())), AppConstants.sApkMd5);
        assertEquals(AppHelper.getByteMd5(cert), AppConstants.sCertMd5);
        assertTrue(new File(app.getFilesDir(), "game.db").exists());
        assertTrue(new File(app.getFilesDir(), "report.db").exists());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
