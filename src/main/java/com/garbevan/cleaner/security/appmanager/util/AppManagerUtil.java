/*
 * Collects and manages apps. scanInstalledPackages stores every installed package in the
 * appIconRecord table, tagged as a system or user app, and the getters read those rows back as
 * user apps, enabled system apps or disabled system apps. Each request...Sizes method then asks
 * the package manager for the storage size of every app in the list its matching getter last
 * filled, and the sizes come back later through AppManagerProxy. scanApkFiles walks external
 * storage for APK files, and the static helpers start install or uninstall screens and delete
 * files. A getter must run before its size request, and size requests need the constructor that
 * takes a proxy.
 */
package com.garbevan.cleaner.security.appmanager.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.util.ImageUtils;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.deepclean.lib.FileDeleter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppManagerUtil {

	// APP管理数据库表
	public static final String APPMANAGER_SYSTEM_TYPE = "APPMANAGER_SYSTEM_TYPE"; // 系统APP
	/**
	 * Both tags are written with each record and passed to queryByType to read system or user apps
	 * back.
	 */
	public static final String APPMANAGER_USER_TYPE   = "APPMANAGER_USER_TYPE";   // USER APP
	private Context context;
	/**
	 * Taken from the context once, in the constructor, and used for all package queries.
	 */
	private PackageManager packageManager;

    // APP 的尺寸获取后返回
    private AppManagerProxy proxy;
	/**
	 * 创建APP管理器
	 * 
	 * @param context
	 */
	public AppManagerUtil(Context context) {
		this.context = context;
		this.packageManager = this.context.getPackageManager();
	}

	/**
	 * 创建APP管理器
	 *
	 * @param context
	 */
	public AppManagerUtil(Context context,AppManagerProxy proxy) {
		this.context = context;
		this.packageManager = this.context.getPackageManager();
		// PackageStatsObserver reports every measured size through this proxy, so size requests
		// need this constructor.
		this.proxy = proxy;
	}

	/**
	 * 删除指定的文件
	 * 
	 * @param context
	 * @param FilePath
	 */
	public static void DeleteFile(Context context, String FilePath) {
		// Any exception from FileDeleter.DelFile is printed and swallowed, so the caller gets no
		// sign of failure.
		try {
			FileDeleter.DelFile(context, new File(FilePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装指定列表中的APP
	 * 
	 * @param context
	 * @param AppList
	 */
	public static void InstallApp(Context context, List<String> AppList, int REQUEST_CODE) {
		// Starts one install screen per path, all with the same request code. The context is cast
		// to Activity, and because one try wraps the whole loop, the first failure skips every
		// remaining path.
		try {
			for (String filePath : AppList) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setAction(Intent.ACTION_VIEW);
				// From Android 7 a file:// uri handed to another app throws, so there the installer
				// reads the APK through the app's FileProvider.
				Uri uri = Uri.parse("file://" + filePath);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(context, "com.garbevan.cleaner.security.fileprovider", new File(filePath));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				// The APK archive MIME type lets the system package installer take the intent.
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				((Activity) context).startActivityForResult(intent, REQUEST_CODE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取APKG数据STUCT
	 * 
	 * @param context
	 * @param file
	 * @return
	 */
	private AppInfo parseApkFile(Context context, File file) {
		// Returns null when the file is null, when any exception occurs while reading it, or when
		// no package name could be read. The size is the archive's length in bytes, not the
		// installed size.
		AppInfo apkinfo = new AppInfo();
		if (file == null) {
			return null;
		} else {
			apkinfo.setSize(file.length());
			apkinfo.setFilePath(file.getAbsolutePath());
			try {
				PackageManager pm = context.getPackageManager();
				String apkPath = file.getCanonicalPath();
				PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
				if (info != null) {
					ApplicationInfo appInfo = info.applicationInfo;
					// Pointing both source paths at the archive lets loadLabel and loadIcon read
					// the label and icon from this file, which is not installed.
					appInfo.sourceDir = file.getCanonicalPath();
					appInfo.publicSourceDir = file.getCanonicalPath();
					apkinfo.setAppName(appInfo.loadLabel(pm).toString());
					apkinfo.setPackageName(appInfo.packageName);
					apkinfo.setVersionName(info.versionName);
					try {
						// If the icon runs out of memory, the bundled default APK icon is used
						// instead.
						Drawable icon = appInfo.loadIcon(pm);
						apkinfo.setIcon(icon);
					} catch (OutOfMemoryError e) {
						// 内存不足时使用默认图标
						apkinfo.setIcon(context.getResources().getDrawable(R.drawable.ic_apk_default));
					}

					try {
						// installed is true only when a package with this name is on the device
						// with the same versionName. For example, APK "2.0" against installed
						// "1.5" gives false, and a missing package also gives false. A null
						// installed versionName throws, and the outer catch then returns null.
						PackageInfo installedInfo = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
						if (installedInfo.versionName.equals(apkinfo.getVersionName())) {
							apkinfo.setInstalled(true);
						} else {
							apkinfo.setInstalled(false);
						}
					} catch (PackageManager.NameNotFoundException e) {
						apkinfo.setInstalled(false);
					}
				}

			} catch (Exception e) {
				return null;
			}
			// This also covers a null result from getPackageArchiveInfo, since the package name
			// then stays unset.
			if (TextUtils.isEmpty(apkinfo.getPackageName()))
				return null;
		}

		return apkinfo;
	}

	/**
	 * Filled by scanDirectory and replaced with a new list on each scanApkFiles call.
	 */
	private List<AppInfo> scannedApks;

	/**
	 * 遍历APP
	 * 
	 * @param maxDepth
	 * @param path
	 * @param deep
	 */
	private void scanDirectory(int maxDepth, String path, int deep) {
		// The root starts at depth 1 and scanApkFiles passes a maxDepth of 10, so files are
		// examined down to nine directory levels below each root.
		if (deep > maxDepth) {
			return;
		}
		try {
			File filesDir = new File(path);
			// list() gives null for an unreadable path or a path that is not a directory, and such
			// paths are skipped.
			String[] fileName = filesDir.list();
			if (fileName != null) {
				int j = fileName.length;
				for (int i = 0; i < j; i++) {
					String name = fileName[i];
					String allPath = path + "/" + name;
					File file = new File(allPath);
					if (file.isDirectory()) {
						scanDirectory(maxDepth, allPath, deep + 1);
					} else if (file.getName().endsWith(".apk")) {
						AppInfo pkg = parseApkFile(context, file);
						// Adding is allowed while the list has 50 or fewer entries, so it stops at
						// 51. Each later APK is still parsed, then this level returns; parent
						// levels keep walking directories, but nothing more is added.
						if (pkg != null)
							if (scannedApks.size() > 50)
								return;
							else
								scannedApks.add(pkg);
					}
				}

			}
		} catch (Exception e) {
			// An exception ends the walk of this directory only; the caller's loop goes on.
			e.printStackTrace();
		}
	}

    /**
     * 获取指定包名的APP的大小
     * @param packageName
     */
	@SuppressLint("NewApi")
    private void requestPackageSize(String packageName){
        // 通过反射调用隐藏的 getPackageSizeInfo
        try {
            // Looks up getPackageSizeInfo(String, IPackageStatsObserver) on the runtime
            // PackageManager class by reflection. The size does not come back here; it arrives
            // later in the observer. If lookup or invoke fails, the error is printed and nothing
            // is reported for that package.
            Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(packageManager, packageName, new PackageStatsObserver());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private class PackageStatsObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats packageStats, boolean b) throws RemoteException {
            long cachesize = packageStats.cacheSize;
            long datasize  = packageStats.dataSize;
            long codesize  = packageStats.codeSize;
            // Cache, data and code sizes are added, e.g. 1000 + 2000 + 5000 gives 8000 bytes.
            long totalSize = cachesize + datasize + codesize;
            proxy.getAppSize(packageStats.packageName,totalSize);
        }
    }

	/**
	 * Each getter replaces this list before reloading it, so names from an earlier call don't
	 * carry over.
	 */
	private List<String> disabledPackageNames = new ArrayList<String>();
	private void loadDisabledPackages() throws IOException {
		Process p = null;
		InputStreamReader str = null;
		BufferedReader buf = null;
		try {
			// The pm shell command lists disabled packages, one per line, in the form
			// "package:<name>".
			p = Runtime.getRuntime().exec("pm list packages -d");
			if (p == null)
				return;

			str = new InputStreamReader(p.getInputStream());
			buf = new BufferedReader(str);
			String line;
			while ((line = buf.readLine()) != null){
				// Dropping the first 8 characters removes the "package:" prefix, so
				// "package:com.example.x" becomes "com.example.x".
				disabledPackageNames.add(line.substring(8));
			}

			p.destroy();
			str.close();
			buf.close();
		} catch (IOException e1) {
			// On an IOException the process and readers are released, and the names read so far
			// stay in the list. An exception from close itself reaches the caller through the
			// throws clause.
			if (p != null)
				p.destroy();
			if (str != null)
				str.close();
			if (buf != null)
				buf.close();
			e1.printStackTrace();
		}
	}

	/**
	 * 扫描已安装的PACKAGE
	 */
	public void scanInstalledPackages() {
		// Inserts one record per installed package. Any exception ends the loop, so packages after
		// it are not stored, and the error is logged.
		try {
			List<PackageInfo> packages = packageManager.getInstalledPackages(0);
			AppInfo pkg = null;
			for (PackageInfo pkginfo : packages) {
				// lastUpdateTime is what becomes the record's install date.
				pkg = new AppInfo(pkginfo.packageName,
						packageManager.getApplicationLabel(pkginfo.applicationInfo).toString(),
						pkginfo.lastUpdateTime, pkginfo.versionName);

				try {
					Drawable icon = packageManager.getApplicationIcon(pkginfo.applicationInfo);
					// The icon is stored as bytes for the database row; if that runs out of
					// memory, the default APK icon is stored instead.
					pkg.setIconBytes(ImageUtils.drawableToByteArray(icon));
				} catch (OutOfMemoryError e) {
					pkg.setIconBytes(ImageUtils.drawableToByteArray(context.getResources().getDrawable(R.drawable.ic_apk_default)));
				}

				// FLAG_SYSTEM is bit value 1, so comparing with 1 tests that bit. A system app
				// with an installed update has FLAG_UPDATED_SYSTEM_APP set and is stored as a user
				// app.
				if ((pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 &&
						(pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)// 系统APP并且没更新过
					RecordDatabase.getInstance().appIconRecord.insertAppInfo(pkg,APPMANAGER_SYSTEM_TYPE);
				else
					// 第三方APP
					RecordDatabase.getInstance().appIconRecord.insertAppInfo(pkg,APPMANAGER_USER_TYPE);
			}

		} catch (Exception e) {
			Log.e("error2",e.toString(),e);
			e.printStackTrace();
		}
	}

	/**
	 * These hold what the matching getter last returned, and the size requests iterate them. Until
	 * that getter runs the field is null, and the request returns false.
	 */
	private List<AppInfo> userApps;
	private List<AppInfo> enabledSystemApps;
	private List<AppInfo> disabledSystemApps;

	/**
	 * 移除记录数据库并重新扫描安装的PACK
	 */
	public void refreshAppDatabase() {
		// The table is recreated before the rescan, because scanInstalledPackages only inserts
		// rows.
		RecordDatabase.getInstance().appIconRecord.recreateTable();
		scanInstalledPackages();
	}

	/**
	 * 获取USER类型的APP
	 * @return
	 */
	public List<AppInfo> getUserApps() {
		// Reads stored records and does not scan, so the result is only as current as the last
		// scan or save.
		userApps = RecordDatabase.getInstance().appIconRecord.queryByType(APPMANAGER_USER_TYPE);
		return userApps;
	}

	/**
	 * 获取可加速的APP LIST
	 * @return
	 */
	public List<AppInfo> getRecordedApps() {
		// This also overwrites userApps, so a following requestUserAppSizes measures the
		// boostRecord list.
		userApps = RecordDatabase.getInstance().boostRecord.queryUserApps();
		return userApps;
	}

	/**
	 * 获取系统默认安装的APP
	 * @return
	 */
	public List<AppInfo> getEnabledSystemApps() {
		// Disabled names are reloaded on every call. If the pm command fails, the list stays empty
		// and every system record counts as enabled.
		disabledPackageNames = new ArrayList<String>();
		try {
			loadDisabledPackages();
		} catch (IOException e) {
			e.printStackTrace();
		}

		enabledSystemApps = new ArrayList<>();
		// Enabled and disabled system apps split the same system records by whether the name
		// appears in disabledPackageNames.
		for (AppInfo pkg : RecordDatabase.getInstance().appIconRecord.queryByType(APPMANAGER_SYSTEM_TYPE)) {
			if (disabledPackageNames.contains(pkg.getPackageName())){
				continue;
			}else{
				enabledSystemApps.add(pkg);
			}
		}

		return enabledSystemApps;
	}

    /**
     * 获取不能使用的默认安装APP
     * @return
     */
	public List<AppInfo> getDisabledSystemApps() {
		// Same reload as getEnabledSystemApps, but keeps the complement, the system records whose
		// names pm reports as disabled.
		disabledPackageNames = new ArrayList<String>();
		try{
			loadDisabledPackages();
		}catch (IOException e){
			e.printStackTrace();
		}

		disabledSystemApps = new ArrayList<>();
		for (AppInfo pkg : RecordDatabase.getInstance().appIconRecord.queryByType(APPMANAGER_SYSTEM_TYPE)){
			if (disabledPackageNames.contains(pkg.getPackageName()))
				disabledSystemApps.add(pkg);
			else
				continue;
		}

		return disabledSystemApps;
	}

	/** 根据包名删除APP数据库记录 */
	public boolean removeAppRecord(String packagename){
	    try {
	        // Any exception from the delete makes the method return false.
	        RecordDatabase.getInstance().appIconRecord.deleteByPackage(packagename);
        } catch (Exception e){return false;}

        return true;
    }

    /** 请求获取APP占用的存储大小 */
    public boolean requestUserAppSizes(){
	    try{
            // true only means every request was sent. The sizes themselves arrive later through
            // the proxy.
            for (AppInfo app: userApps){
                requestPackageSize(app.getPackageName());
            }
            return true;
        }catch (Exception e){return false;}
    }

    /** 请求获取不可用APP占用存储大小 */
    public boolean requestDisabledAppSizes(){
	    try{
            // Measures the list last filled by getDisabledSystemApps.
            for (AppInfo app: disabledSystemApps){
                requestPackageSize(app.getPackageName());
            }
            return true;
        }catch (Exception e){return false;}
    }

    /** 获取可用APP占用存储数据 */
    public boolean requestEnabledAppSizes(){
	    try{
            // Measures the list last filled by getEnabledSystemApps.
            for (AppInfo app: enabledSystemApps){
                requestPackageSize(app.getPackageName());
            }
            return true;
        }catch (Exception e){return false;}
    }

	/** 扫描指定路径的APP */
	public List<AppInfo> scanApkFiles() {		
		// Roots are primary external storage, plus the SECONDARY_STORAGE path when that variable
		// is set and not empty.
		List<File> root = new ArrayList<File>();
		scannedApks = new ArrayList<>();
		try {
			root.add(android.os.Environment.getExternalStorageDirectory());
			String s = System.getenv("SECONDARY_STORAGE");
			if (!TextUtils.isEmpty(s))
				root.add(new File(s));
				
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every root shares one scannedApks list and so one cap of 51 entries.
		for (int i = 0; i < root.size(); i++)
			scanDirectory(10, root.get(i).getAbsolutePath(), 1);

		return scannedApks;
	}

    /** 卸载指定包名的APP */
	public static void uninstallApp(Context context, List<String> AppList, int REQUEST_CODE) {
		try {

			// Starts one uninstall screen per package, all with the same request code. The context
			// is cast to Activity, and the first failure skips every remaining package.
			for (Iterator<String> packages = AppList.iterator(); packages.hasNext(); ) {
                String packagename = packages.next();
                // 启动卸载程序
                Uri packageURI = Uri.parse("package:" + packagename);
                // ACTION_DELETE with a "package:" URI names the package to remove.
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                ((Activity)context).startActivityForResult(uninstallIntent, REQUEST_CODE);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 保存指定包名的APP信息 */
	public boolean saveAppByPackage(String packageName){
	    try{
            // A package that is not installed throws NameNotFoundException, and the method then
            // returns false.
            PackageInfo pkginfo = packageManager.getPackageInfo(packageName, 0);
            AppInfo pkg = new AppInfo(packageName,
                    packageManager.getApplicationLabel(pkginfo.applicationInfo).toString(),
                    pkginfo.lastUpdateTime, pkginfo.versionName);

            try {
                Drawable icon = packageManager.getApplicationIcon(pkginfo.applicationInfo);
                pkg.setIconBytes(ImageUtils.drawableToByteArray(icon));
            } catch (OutOfMemoryError e) {pkg.setIconBytes(ImageUtils.drawableToByteArray(context.getResources().getDrawable(R.drawable.ic_apk_default)));}

            // Uses the same system or user test as scanInstalledPackages, but inserts or updates,
            // so saving a package again refreshes its record.
            if ((pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 &&
                    (pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)// 系统APP
                RecordDatabase.getInstance().appIconRecord.insertOrUpdateAppInfo(pkg,APPMANAGER_SYSTEM_TYPE);
            else
                // 第三方APP
                RecordDatabase.getInstance().appIconRecord.insertOrUpdateAppInfo(pkg, APPMANAGER_USER_TYPE);

            return true;
        }catch (Exception e){
	        return false;
        }
    }

}
