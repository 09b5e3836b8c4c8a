/*
 * Callbacks FullScanActivity implements: scanned paths, button label, header color and group
 * refresh.
 */
package com.garbevan.cleaner.security.fullscan.activity;

public interface FullScanProxy {
    void ScanFileDone(String path);

    void checkButton(int status);

    void checkContain(boolean contains);

    void groupExpand();
}
