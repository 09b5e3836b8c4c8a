package com.garbevan.cleaner.security;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

/** Input for the security job tests: installed apps with real APK files, files on storage. */
public final class Fixtures {

    public static final String EICAR =
            "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private Fixtures() {
    }

    /** Writes text to a file under external storage, making its folders. */
    public static File onStorage(String path, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    public static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(file.toPath()));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** A signed package whose sourceDir is a real APK file (its text makes its md5). */
    public static PackageInfo app(String pkg, String label, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.versionCode = 3;
        info.signatures = new Signature[]{new Signature("30820122" + Integer.toHexString(pkg.hashCode()))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        File apk = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("apps").toFile(), pkg + ".apk");
        java.nio.file.Files.write(apk.toPath(), ("apk of " + pkg).getBytes(StandardCharsets.UTF_8));
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.dataDir = "/data/data/" + pkg;
        return info;
    }

    /** Installs the app (with its size) and returns its APK's md5. */
    public static String install(PackageInfo info, long size) throws Exception {
        PackageStats stats = new PackageStats(info.packageName);
        stats.codeSize = size;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addPackage(info, stats);
        // On a device every package is signed; the host leaves the app's own package unsigned.
        String self = RuntimeEnvironment.getApplication().getPackageName();
        pm.getInternalMutablePackageInfo(self).signatures = new Signature[]{new Signature("3082")};
        return md5(new File(info.applicationInfo.sourceDir));
    }

    /** Runs the main looper, in steps of step ms, until done (worker threads run meanwhile). */
    public static void idleUntil(long step, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step));
            Thread.sleep(10);
        }
    }
}
