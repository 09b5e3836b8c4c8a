/*
 * Progress callbacks ScanVirusActivity implements: scan start, remaining-app count, per-app
 * completion.
 */
package com.garbevan.cleaner.security.scan.activity;

public interface ScanVirusProxy {
    void LocalScanNum(int scanCount);
    void ScanStart();
    void ScanAppDone();
}
