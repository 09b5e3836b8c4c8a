/*
 * Callbacks through which FsInfoDialog tells the list to queue or drop an entry.
 */
package com.garbevan.cleaner.security.fullscan.adapter;

import com.garbevan.cleaner.security.threatinfo.ThreatInfo;

public interface FullScanAdapterProxy {
    void notifyDelete(ThreatInfo threatInfo);

    void notifyRecord(ThreatInfo threatInfo);
}
