package com.garbevan.cleaner.security.wifiscan.lib.devicescan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the devices on the local network from the kernel's ARP cache, the neighbours this device has
 * already talked to. It sends no packets itself. The file is read on a worker thread, and every
 * result is delivered on the main thread.
 */
public class DeviceScanManager {
	// Kernel ARP cache; columns: IP address, HW type, Flags, HW address, Mask, Device.
	static String ARP_FILE = "/proc/net/arp";
	// An entry whose address was never resolved has flags 0x0 and this HW address.
	private static final String INCOMPLETE_MAC = "00:00:00:00:00:00";

	private volatile boolean stopped;

	/**
	 * Calls deviceScanResult for each resolved ARP entry, then deviceScanFinish once. An unreadable
	 * cache gives no devices, but still finishes.
	 */
	public void startScan(Context context, final DeviceScanResult scanResult) {
		stopped = false;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (final IP_MAC ipMac : readArpCache()) {
					if (stopped) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							scanResult.deviceScanResult(ipMac);
						}
					});
				}
				if (stopped) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						scanResult.deviceScanFinish();
					}
				});
			}
		}).start();
	}

	/**
	 * Stops a running scan: no further results and no finish are reported.
	 */
	public void stopScan() {
		stopped = true;
	}

	private List<IP_MAC> readArpCache() {
		List<IP_MAC> devices = new ArrayList<IP_MAC>();
		try (BufferedReader reader = new BufferedReader(new FileReader(ARP_FILE))) {
			// The first line is the column header.
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length < 4 || "0x0".equals(fields[2]) || INCOMPLETE_MAC.equals(fields[3])) {
					continue;
				}
				IP_MAC ipMac = new IP_MAC(fields[0], fields[3].toUpperCase());
				ipMac.mManufacture = Manufacture.getInstance().getManufacture(fields[3]);
				devices.add(ipMac);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return devices;
	}
}
