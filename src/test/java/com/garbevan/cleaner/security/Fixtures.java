package com.garbevan.cleaner.security;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.*;
import android.os.*;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Input for the security job tests: installed apps with real APK files, files on storage. */
public final class Fixtures {

    public static final String EICAR =
            "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    /** Writes text to a file under external storage. */
    public static File onStorage(String path, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    public static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** A signed, installed package whose sourceDir is an APK file of its own. */
    public static PackageInfo app(String pkg, String label, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.versionCode = 3;
        info.signatures = new Signature[]{new Signature("3082" + Integer.toHexString(pkg.hashCode()))};
        ApplicationInfo ai = info.applicationInfo = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        ai.dataDir = "/data/data/" + pkg;
        File apk = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("apps").toFile(), pkg + ".apk");
        Files.write(apk.toPath(), ("apk of " + pkg).getBytes());
        ai.sourceDir = apk.getPath();
        return info;
    }

    /** Installs the app with its code size; returns its APK's md5. */
    public static String install(PackageInfo info, long size) throws Exception {
        PackageStats stats = new PackageStats(info.packageName);
        stats.codeSize = size;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addPackage(info, stats);
        // On a device every package is signed; the host leaves the app's own package unsigned.
        pm.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("3082")};
        return md5(new File(info.applicationInfo.sourceDir));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The class of the next activity the activity started. */
    public static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Runs the main looper in steps of step ms (worker threads run meanwhile) until done; fails after 15 s. */
    public static void idleUntil(long step, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step)); // step 0: due tasks only
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper's due tasks once, then as idleUntil(0, done). */
    public static void idleUntil(BooleanSupplier done) {
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(0, done);
    }

    /** Runs action, waits for the loader threads it starts, then runs the main looper; returns the action's result. */
    public static <T> T settle(Supplier<T> action) throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        T result = action.get();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }
}
