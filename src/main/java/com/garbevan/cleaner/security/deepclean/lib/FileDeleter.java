package com.garbevan.cleaner.security.deepclean.lib;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Deep-clean scanner and deleter. The scans walk external storage on the calling thread and report
 * each find to the proxy on that thread; only ScanFileDone is posted to the main thread, since the
 * proxy shows its results there.
 */
public class FileDeleter {
	private Context context;
	private CleanProxy proxy;
	private Handler handler;
	/**
	 * Files reported per extension by scanFiles, cleared by reset.
	 */
	private Map<String, Integer> fileCounts = new HashMap<String, Integer>();

	public FileDeleter(Context context, CleanProxy proxy) {
		this.context = context;
		this.proxy = proxy;
		this.handler = new Handler(Looper.getMainLooper());
	}

	public void reset() {
		fileCounts.clear();
	}

	/**
	 * Reports empty folders, and folders under Android/data left by apps that are no longer
	 * installed, down to maxDepth levels below the storage root.
	 */
	public void scanFolders(int maxDepth) {
		File root = Environment.getExternalStorageDirectory();
		scanFolders(root, new File(root, "Android/data"), 1, maxDepth);
		proxy.ScanDelDone();
	}

	private void scanFolders(File dir, File dataDir, int level, int maxDepth) {
		if (level > maxDepth)
			return;
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (!f.isDirectory())
				continue;
			String[] children = f.list();
			if (children != null && children.length == 0) {
				proxy.ScanDelFileCallBack(f);
			} else if (dir.equals(dataDir) && !isInstalled(f.getName())) {
				proxy.ScanDelFileCallBack(f);
			} else {
				scanFolders(f, dataDir, level + 1, maxDepth);
			}
		}
	}

	private boolean isInstalled(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Reports every file inside a .thumbnails folder (such as DCIM/.thumbnails), down to maxDepth
	 * levels below the storage root.
	 */
	public void scanPictures(int maxDepth) {
		scanPictures(Environment.getExternalStorageDirectory(), false, 1, maxDepth);
		proxy.ScanPicDone();
	}

	private void scanPictures(File dir, boolean thumbnails, int level, int maxDepth) {
		if (level > maxDepth)
			return;
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				scanPictures(f, thumbnails || f.getName().equalsIgnoreCase(".thumbnails"), level + 1, maxDepth);
			} else if (thumbnails) {
				proxy.ScanPicCallBack(f);
			}
		}
	}

	/**
	 * Reports files named "*.ext" for each of exts, at most maxCount per extension, down to maxDepth
	 * levels below the storage root. Every file looked at is passed to FileNameCallBack.
	 */
	public void scanFiles(String[] exts, int maxCount, int maxDepth) {
		scanFiles(Environment.getExternalStorageDirectory(), exts, maxCount, 1, maxDepth);
		handler.post(new Runnable() {

			@Override
			public void run() {
				proxy.ScanFileDone();
			}
		});
	}

	private void scanFiles(File dir, String[] exts, int maxCount, int level, int maxDepth) {
		if (level > maxDepth)
			return;
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				scanFiles(f, exts, maxCount, level + 1, maxDepth);
				continue;
			}
			proxy.FileNameCallBack(f.getName());
			String name = f.getName().toLowerCase();
			for (String ext : exts) {
				if (name.endsWith("." + ext)) {
					Integer count = fileCounts.get(ext);
					count = count == null ? 0 : count;
					if (count < maxCount) {
						fileCounts.put(ext, count + 1);
						proxy.ScanFileCallBack(f, ext);
					}
					break;
				}
			}
		}
	}

	/**
	 * Deletes the file, or the folder with everything in it, and drops the media store row of each
	 * deleted file. True when the file itself is gone.
	 */
	public static boolean DelFile(Context context, File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				DelFile(context, f);
			}
		}
		boolean deleted = file.delete();
		if (deleted) {
			try {
				Uri uri = getFileUri(context, file.getAbsolutePath());
				if (uri != null) {
					context.getContentResolver().delete(uri, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deleted;
	}

	/**
	 * The MediaStore.Files content Uri of the row whose path is path, or null when there is none.
	 */
	public static Uri getFileUri(Context context, String path) {
		Uri filesUri = MediaStore.Files.getContentUri("external");
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(filesUri,
					new String[] { MediaStore.Files.FileColumns._ID },
					MediaStore.Files.FileColumns.DATA + "=?", new String[] { path }, null);
			if (cursor != null && cursor.moveToFirst()) {
				return ContentUris.withAppendedId(filesUri, cursor.getLong(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
