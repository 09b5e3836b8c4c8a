package com.garbevan.cleaner.security.wifiscan.lib.devicescan;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * This device's own IPv4 and MAC address on the Wi-Fi interface.
 */
public class NetworkUtil {
	private static final String WIFI_INTERFACE = "wlan0";

	/**
	 * IPv4 address of wlan0, else of the first non-loopback interface that has one, else "0.0.0.0".
	 */
	public static String getLocalIp() {
		String ip = "0.0.0.0";
		try {
			boolean found = false;
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						if (WIFI_INTERFACE.equals(ni.getName())) {
							return address.getHostAddress();
						}
						if (!found) {
							ip = address.getHostAddress();
							found = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ip;
	}

	/**
	 * MAC address of wlan0 as AA:BB:CC:DD:EE:FF. Android 6+ hides it from apps, and then, or without
	 * wlan0, this returns the placeholder 02:00:00:00:00:00 that Android itself reports.
	 */
	public static String getMac() {
		try {
			NetworkInterface ni = NetworkInterface.getByName(WIFI_INTERFACE);
			byte[] address = ni == null ? null : ni.getHardwareAddress();
			if (address != null) {
				StringBuilder sb = new StringBuilder();
				for (byte b : address) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					sb.append(String.format("%02X", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "02:00:00:00:00:00";
	}
}
