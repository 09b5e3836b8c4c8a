package com.garbevan.cleaner.security;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Optional;

/**
 * Test helper for the boost jobs: memory figures through ShadowActivityManager, the running boost
 * stand-in (stubs/assets/boost, a child process of this JVM) and bounded waits.
 */
public final class Memory {

    public static final long MB = 1024 * 1024;

    /** Makes every ActivityManager report these figures (in MiB). */
    public static void set(long availMb, long totalMb) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = availMb * MB;
        mi.totalMem = totalMb * MB;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(mi);
    }

    /** Waits for a running boost process and returns its command line ("... /files/boost 40"). */
    public static String awaitBoost() {
        String[] found = new String[1];
        Fixtures.idleUntil(() -> {
            found[0] = ProcessHandle.current().children().map(p -> p.info().commandLine())
                    .filter(Optional::isPresent).map(Optional::get)
                    .filter(c -> c.contains("/boost ")).findFirst().orElse(null);
            return found[0] != null;
        });
        return found[0];
    }
}
