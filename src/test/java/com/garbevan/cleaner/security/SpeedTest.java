package com.garbevan.cleaner.security;

import android.os.SystemClock;

import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's received-bytes counter and clock around a Wi-Fi speed test. Made before the test
 * starts, it holds the AsyncTasks started from then on (the sampler starts in onPreExecute, just
 * before); {@link #download} runs the first one.
 */
public class SpeedTest {

    private static final int START_BYTES = 1000000;
    /** Every download takes this long by the device's clock, so the moving average is each rate. */
    private static final long MILLIS = 4000;

    private final List<Runnable> tasks = new ArrayList<>();
    private long start;

    public SpeedTest() {
        ShadowTrafficStats.setTotalRxBytes(START_BYTES);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            start = SystemClock.elapsedRealtime();
            tasks.add(task);
        });
    }

    /** Runs the held download, the counter rising by bytes; returns the rate in kbit/s. */
    public double download(int bytes) throws InterruptedException {
        Thread download = new Thread(tasks.get(0));
        download.start();
        download.join();
        ShadowTrafficStats.setTotalRxBytes(START_BYTES + bytes);
        ShadowSystemClock.advanceBy(Duration.ofMillis(start + MILLIS - SystemClock.elapsedRealtime()));
        return bytes * 8.0 / MILLIS;
    }
}
