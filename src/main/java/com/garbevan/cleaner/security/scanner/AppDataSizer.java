/*
 * Adds up the bytes inside each app's cache folder under the external storage's Android/data
 * directory by walking each folder tree recursively. Another thread can call cancel to set the
 * volatile flag, and every later getDirectorySize call then returns 0.
 */
package com.garbevan.cleaner.security.scanner;

import android.os.Environment;

import java.io.File;

public class AppDataSizer {
	private volatile boolean stopped;

	public AppDataSizer() {
		super();
		this.stopped = false;
	}

	/**
	 * Returns the length of every file and folder beneath f plus f's own length; an out-of-memory
	 * error while listing keeps the size gathered so far.
	 */
	private long getDirectorySize(File f) {
		if (this.stopped) {
			return 0;
		}
		long size = 0;
		try {
			if (f.isDirectory()) {
				String[] files = f.list();

				if (files != null && files.length > 0) {
					for (String file : files) {
						size += getDirectorySize(new File(f.getAbsolutePath() + "/" + file));
					}
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		size += f.length();
		return size;
	}

	public long getAppDataSize() {
		File sdcard = Environment.getExternalStorageDirectory();
		if (sdcard != null) {
			String androidDataPath = sdcard.getPath() + "/Android/data/";
			File appDataPath = new File(androidDataPath);
			if (appDataPath.exists()) {
				// Only each app's cache folder counts, as the junk clear empties just those; a
				// folder's own length is taken off so only its contents are counted.
				long size = 0;
				String[] apps = appDataPath.list();
				if (apps != null) {
					for (String app : apps) {
						File cache = new File(androidDataPath + app + "/cache");
						if (cache.exists())
							size += getDirectorySize(cache) - cache.length();
					}
				}
				return size;
			}
		}
		return 0;
	}

	public void cancel() {
		this.stopped = true;
	}
}
