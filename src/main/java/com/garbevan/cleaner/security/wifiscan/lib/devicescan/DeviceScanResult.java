package com.garbevan.cleaner.security.wifiscan.lib.devicescan;

/**
 * Receives the devices DeviceScanManager finds, on the main thread: deviceScanResult once per device,
 * then deviceScanFinish once.
 */
public interface DeviceScanResult {
	void deviceScanResult(IP_MAC ipMac);

	void deviceScanFinish();
}
