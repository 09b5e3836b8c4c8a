package com.garbevan.cleaner.security.wifiscan.lib.devicescan;

import java.util.Objects;

/**
 * One device on the local network. Two entries with the same IP are equal, so a list can skip
 * devices it already holds.
 */
public class IP_MAC {
	public String mIp;
	public String mMac;
	// Vendor name, "" when unknown.
	public String mManufacture = "";

	public IP_MAC(String ip, String mac) {
		mIp = ip;
		mMac = mac;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IP_MAC && Objects.equals(mIp, ((IP_MAC) o).mIp);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(mIp);
	}
}
