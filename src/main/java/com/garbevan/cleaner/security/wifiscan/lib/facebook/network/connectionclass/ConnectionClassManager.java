package com.garbevan.cleaner.security.wifiscan.lib.facebook.network.connectionclass;

/**
 * Keeps the moving average of the download rates that DeviceBandwidthSampler measures.
 */
public class ConnectionClassManager {

    // The weight of a new sample against the moving average.
    private static final double DEFAULT_DECAY_CONSTANT = 0.05;

    private static final ConnectionClassManager INSTANCE = new ConnectionClassManager();

    private final ExponentialAverage downloadBandwidth = new ExponentialAverage(DEFAULT_DECAY_CONSTANT);

    public static ConnectionClassManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the rate of bytes received in timeInMs. ExponentialAverage blends in log space, so a
     * sample without bytes or time is left out.
     */
    synchronized void addBandwidth(long bytes, long timeInMs) {
        if (bytes <= 0 || timeInMs <= 0) {
            return;
        }
        // bits per millisecond is kbit/s
        downloadBandwidth.addMeasurement(bytes * 8.0 / timeInMs);
    }

    /** The average download rate in kbit/s, 0 before any sample. */
    public synchronized double getDownloadKBitsPerSecond() {
        return downloadBandwidth.getAverage();
    }
}
