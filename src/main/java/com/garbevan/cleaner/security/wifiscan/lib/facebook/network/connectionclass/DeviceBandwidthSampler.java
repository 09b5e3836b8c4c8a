package com.garbevan.cleaner.security.wifiscan.lib.facebook.network.connectionclass;

import android.net.TrafficStats;
import android.os.SystemClock;

/**
 * Measures the device's received bytes between startSampling and stopSampling and hands them,
 * with the time taken, to ConnectionClassManager.
 */
public class DeviceBandwidthSampler {

    private static final DeviceBandwidthSampler INSTANCE = new DeviceBandwidthSampler(ConnectionClassManager.getInstance());

    private final ConnectionClassManager connectionClassManager;
    private boolean sampling;
    private long startBytes;
    private long startTime;

    private DeviceBandwidthSampler(ConnectionClassManager connectionClassManager) {
        this.connectionClassManager = connectionClassManager;
    }

    public static DeviceBandwidthSampler getInstance() {
        return INSTANCE;
    }

    public synchronized void startSampling() {
        sampling = true;
        startBytes = TrafficStats.getTotalRxBytes();
        startTime = SystemClock.elapsedRealtime();
    }

    /** Hands on what was received since startSampling; a stop without a start adds nothing. */
    public synchronized void stopSampling() {
        if (!sampling) {
            return;
        }
        sampling = false;
        connectionClassManager.addBandwidth(TrafficStats.getTotalRxBytes() - startBytes,
                SystemClock.elapsedRealtime() - startTime);
    }
}
