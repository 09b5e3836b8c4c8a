/*
 * Finds threats among installed non-system apps and among files on storage, and saves each result
 * in the record database. scanInstalledApps gathers package details into VirusScanResult objects
 * and passes the list to the aisecurity scanner. It then counts the blacklisted results and
 * inserts or updates their records. scanDirectory walks a folder tree looking for the EICAR test
 * signature. Another thread can call cancel to set the volatile flag, which ends the app scan
 * early with a return of 0.
 */
package com.garbevan.cleaner.security.scanner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.service.UploadService;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.ImageUtils;
import com.garbevan.cleaner.security.scan.activity.ScanVirusProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class VirusScanner {

	/**
	 * Set once the results are gathered, to their number but never below 1: an empty list gives 1.
	 */
	public int totalCount; // all scanned apps are counted as the total

	public List<VirusScanResult> scanResults;

	private List<ApplicationInfo> installedApps = null;

	private com.garbevan.cleaner.security.aisecurity.VirusScanner scanner;

	private PackageManager packageManager = null;

	private Context context;

	private volatile boolean cancelled;

	public VirusScanner(Context context, PackageManager pm, ScanVirusProxy proxy) {
		super();
		this.context = context;
		this.packageManager = pm;
		scanner = new com.garbevan.cleaner.security.aisecurity.VirusScanner(context, null, proxy);
		cancelled = false;
	}

	public int scanInstalledApps() {
		installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		scanResults = new LinkedList<VirusScanResult>();
		try {
			for (ApplicationInfo appInfo : installedApps) {
				// A cancel returns 0 before the next app is read and skips the rating and database
				// steps.
				if (cancelled) {
					return 0;
				}

				// Ignored packages and system apps are left out, so they are neither rated nor
				// counted.
				if (RecordDatabase.getInstance().recordAndIgnoreRecord.isIgnored(appInfo.packageName)) { // ignored
					continue;
				}
				else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) { // system applications
					continue;
				}
				else {
					VirusScanResult vsResult = new VirusScanResult();
					vsResult.packageName = appInfo.packageName;
					vsResult.filePath = appInfo.sourceDir;

					vsResult.label = packageManager.getApplicationLabel(appInfo).toString();
					// Any exception or out-of-memory error while loading the icon falls back to
					// the default logo, so every result has an icon to store.
					try {
						vsResult.icon = packageManager.getApplicationIcon(appInfo);
					} catch (OutOfMemoryError e) {
						vsResult.icon = context.getResources().getDrawable(R.drawable.default_logo);
					} catch (Exception e) {
						vsResult.icon = context.getResources().getDrawable(R.drawable.default_logo);
					}

					try {
						PackageInfo packageInfo = packageManager.getPackageInfo(vsResult.packageName,
								PackageManager.GET_SIGNATURES);
						vsResult.versionCode = packageInfo.versionCode;
						// Only the first signing certificate is hashed.
						vsResult.certificate = AppHelper.getByteMd5(packageInfo.signatures[0].toByteArray());
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// Apps whose package lookup failed are still added, without versionCode or
					// certificate.
					scanResults.add(vsResult);
				}
			}
		} catch (Exception e) {
			// An exception while gathering ends the loop but keeps the results found so far, and
			// they are still rated and stored.
			e.printStackTrace();
		}

		totalCount = scanResults.size() != 0 ? scanResults.size() : 1;

		scanner.scan(scanResults, 5, 95);

		int blackListCount = 0;
		for (VirusScanResult item : scanResults) {
			// A riskLevel of -1 becomes 2 and the result is queued on UploadService's upload list.
			// This runs before the cancel check, so it still happens for the item in hand after a
			// cancel.
			if (item.riskLevel == -1) {
				item.riskLevel = 2;
				UploadService.uploadList.add(item);
			}

			if (cancelled) {
				return 0;
			}

			if (item.safeType.equals("black")) {
				blackListCount++;
			}

			item.data = ImageUtils.drawableToByteArray(item.icon);
			// Each package keeps one record: it is inserted the first time and updated on later
			// scans.
			if (!RecordDatabase.getInstance().recordAndIgnoreRecord.existsRecord(item.packageName)) {
				RecordDatabase.getInstance().recordAndIgnoreRecord.insertRecord(item);
			}
			else {
				RecordDatabase.getInstance().recordAndIgnoreRecord.updateRecord(item);
			}
		}
		return blackListCount;
	}

	/**
	 * Returns the number of new EICAR records under root, recursing into subfolders. Files that
	 * already have a record are updated but not counted. Any exception ends the walk of that
	 * folder with the count it has so far.
	 */
	public int scanDirectory(File root) {
		int virusCount = 0;
		FileInputStream fr = null;

		try {
			File[] files = root.listFiles();
			if (files == null || files.length <= 0)
				return virusCount;

			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					virusCount += scanDirectory(files[i]);
				}
				else {
					// only files of EICAR test-file size are read
					if (files[i].length() < 68L || files[i].length() > 128L) {
						continue;
					}
					try {
						fr = new FileInputStream(files[i]);
						InputStreamReader isr = new InputStreamReader(fr);
						BufferedReader br = new BufferedReader(isr);
						String line = br.readLine();
						// Only the first line is tested, and only for this prefix.
						if (line != null && line.startsWith("X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*")) {
							VirusScanResult vsResult = new VirusScanResult();
							vsResult.filePath = files[i].getPath();
							// Hashing the path gives each file a stable package name, so a later
							// scan of the same file finds its existing record.
							vsResult.packageName = "EICAR." + AppHelper.getStringMd5(vsResult.filePath);
							vsResult.label = files[i].getName();
							vsResult.virusName = "EICAR.TEST.NOT-A-VIRUS";
							vsResult.safeType = "black";
							vsResult.icon = context.getResources().getDrawable(R.drawable.ic_launcher);

							vsResult.data = ImageUtils.drawableToByteArray(vsResult.icon);
							if (!RecordDatabase.getInstance().recordAndIgnoreRecord.existsRecord(vsResult.packageName)) {
								virusCount++;
								RecordDatabase.getInstance().recordAndIgnoreRecord.insertRecord(vsResult);
							}
							else {
								RecordDatabase.getInstance().recordAndIgnoreRecord.updateRecord(vsResult);
							}
						}
					} catch (FileNotFoundException e) {
						// noop
					} finally {
						if (fr != null) {
							try {
								fr.close();
							} catch (IOException e) {
								// noop
							}
							// Resetting fr means that if the next file fails to open, its finally
							// block does not close this stream again.
							fr = null;
						}
					}
				}

			}
		} catch (Exception e) {
			// noop
		}

		return virusCount;
	}

	public void cancel() {
		this.cancelled = true;
	}

}
