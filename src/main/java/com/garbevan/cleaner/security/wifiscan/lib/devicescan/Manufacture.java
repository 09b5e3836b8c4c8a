package com.garbevan.cleaner.security.wifiscan.lib.devicescan;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * MAC vendor table: the first three bytes of a MAC address (the OUI) mapped to the vendor name. Loaded
 * once from the asset oui.txt, whose lines are "AABBCC&lt;TAB&gt;Vendor".
 */
public class Manufacture {
	private static Manufacture instance;
	private final Map<String, String> vendors = new HashMap<String, String>();

	public static synchronized Manufacture getInstance() {
		if (instance == null) {
			instance = new Manufacture();
		}
		return instance;
	}

	public void init(Context context) {
		if (!vendors.isEmpty()) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("oui.txt")))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines without a tab (the comment at the top) are skipped.
				String[] parts = line.split("\t");
				if (parts.length == 2) {
					vendors.put(parts[0], parts[1]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Vendor of a MAC address written as aa:bb:cc:dd:ee:ff, or "" when the table has no entry.
	 */
	public String getManufacture(String mac) {
		String vendor = vendors.get(mac.replace(":", "").substring(0, 6).toUpperCase());
		return vendor == null ? "" : vendor;
	}
}
