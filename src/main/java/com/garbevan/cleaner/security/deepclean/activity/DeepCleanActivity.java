/*
 * Runs a deep-clean scan and collects what it finds into a list of clean items with a running
 * total size. onCreate builds the scanner with this activity as its callback proxy and starts
 * scanTask on a new thread. The scanner's callbacks feed addFileInfo, which classifies each file,
 * adds it to cleanItems, adds its size to freedSize and refreshes the size text. Picture callbacks
 * collect files and a byte total, which ScanPicDone saves to preferences as one summary entry.
 * ScanFileDone hands a copy of the items to the list adapter and the scan view, or opens the
 * result screen when nothing was found.
 */
package com.garbevan.cleaner.security.deepclean.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.activity.CleanResultActivity;
import com.garbevan.cleaner.security.aisecurity.util.FileCopyUtil;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.deepclean.adapter.DeepCleanAdapter;
import com.garbevan.cleaner.security.deepclean.lib.CleanAdapterWrapper;
import com.garbevan.cleaner.security.deepclean.lib.CleanProxy;
import com.garbevan.cleaner.security.deepclean.lib.FloatingGroupExpandableListView;
import com.garbevan.cleaner.security.deepclean.lib.FileDeleter;
import com.garbevan.cleaner.security.deepclean.struct.DcleanInfoType;
import com.garbevan.cleaner.security.deepclean.struct.FileSuffix;
import com.garbevan.cleaner.security.deepclean.struct.FileEntry;
import com.garbevan.cleaner.security.deepclean.util.DeepCleanUtil;
import com.garbevan.cleaner.security.deepclean.view.DeepCleanScanView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class DeepCleanActivity extends BaseActivity implements CleanProxy {

	private FloatingGroupExpandableListView listView;
	
	private DeepCleanScanView scanView = null;
	
	
	/**
	 * Built up by addFileInfo as scan callbacks arrive, then copied into a fresh list for the
	 * adapter in showScanResult.
	 */
	private CopyOnWriteArrayList<FileEntry> cleanItems = new CopyOnWriteArrayList<FileEntry>();
	
	
	private ArrayList<File> picFiles = new ArrayList<File>();

	/**
	 * Sum of picture file lengths from ScanPicCallBack; ScanPicDone stores it only when it is
	 * above zero.
	 */
	private long picTotalSize = 0;
	
	/**
	 * Bytes that cleaning would free: reset by startScan and grown by addFileInfo. A value of zero
	 * when the scan ends means the result is empty.
	 */
	private AtomicLong freedSize = new AtomicLong(0);
	private FileDeleter scanHelper = null;
	/**
	 * Counts the APKs seen; once it passes MAX_APK_COUNT, further APKs are skipped. It is reset
	 * after results are shown.
	 */
	private AtomicLong apkCount = new AtomicLong(0);
	private static final long MAX_APK_COUNT = 50;
	/**
	 * 10 * 1024 * 1024 = 10485760 bytes; only archives strictly larger than this are listed.
	 */
	private static final long MAX_ZIP_SIZE = 10 * 1024 * 1024;
	
	private Runnable scanTask = new Runnable() {

		@Override
		public void run() {
			// The reset comes first, then the three scan passes run one after another on this
			// thread.
			scanHelper.reset();
			scanHelper.scanFolders(5);
			scanHelper.scanPictures(10);
			scanHelper.scanFiles(new String[]{"apk", "log", "tmp", "temp", "zip"}, 50, 10);
		}
		
	};
	
	private void showScanResult() {
		long freedSizeValue = freedSize.get();
		// Nothing was found, so this opens the result screen with zero bytes freed and closes this
		// one.
		if (freedSizeValue == 0) {
			Intent intent = new Intent(this, CleanResultActivity.class);
			intent.putExtra("INTENT_STORAGE_FREED", 0L);
			intent.putExtra("RESULT_CLEAN", 1);
			startActivity(intent);
			finish();
		}
		listView = (FloatingGroupExpandableListView) findViewById(R.id.lv_clean);
		listView.setGroupIndicator(null);
		String[] names = {
				this.getResources().getString(R.string.log_file),
				this.getResources().getString(R.string.tmp_file),
				this.getResources().getString(R.string.apklist),
				this.getResources().getString(R.string.zip_file)};
		// A separate copy, so items added to cleanItems later do not change the list that the
		// adapter and scan view hold.
		CopyOnWriteArrayList<FileEntry> scanSuccessList = new CopyOnWriteArrayList<FileEntry>();
		scanSuccessList.addAll(cleanItems);

		DeepCleanAdapter cleanAdapter = new DeepCleanAdapter(scanSuccessList, names, this, scanView);
		CleanAdapterWrapper adapterWrapper = new CleanAdapterWrapper(cleanAdapter);
		listView.setAdapter(adapterWrapper);
		
		scanView.beginScan(scanSuccessList, picFiles, scanHelper);
		apkCount.set(0);
		
	}
	private void addFileInfo(File fd, DcleanInfoType type) {
		switch (type) {
		case FILE_SUFFIX_FOLDER:
			cleanItems.add(new FileEntry(fd, FileSuffix.FILE_SUFFIX_FOLDER, false));
			freedSize.addAndGet(FileCopyUtil.getFolderSize(fd));
			
			break;
		case DCLEAN_INFO_FILE:
			FileSuffix suffixType = DeepCleanUtil.getFileSuffix(fd.getAbsolutePath());
			switch(suffixType){
			case FILE_SUFFIX_ZIP:
				// Example: a 12 MiB zip is listed and its length is added. A 5 MiB zip returns
				// early, so neither the list nor freedSize changes, though the size text is still
				// refreshed.
				if (fd.length() > MAX_ZIP_SIZE) {
					cleanItems.add(new FileEntry(fd, suffixType, false));
				}else {
					scanView.setJunkSizeText(SizeFormatter.makeSizeToString(freedSize.get()));
					return;
				}
				break;
			case FILE_SUFFIX_APK:
				// The counter rises before the check, so the first 50 APKs are listed. The 51st
				// onward return without being listed or added to freedSize.
				if (apkCount.addAndGet(1) > MAX_APK_COUNT) {
					scanView.setJunkSizeText(SizeFormatter.makeSizeToString(freedSize.get()));
					return;
				}
				// The third FileEntry argument is true for an APK whose version code matches an
				// installed package, and false otherwise.
				if (isInstalledApk(fd)) {
					cleanItems.add(new FileEntry(fd, suffixType, true));
				}
				else {
					cleanItems.add(new FileEntry(fd, suffixType, false));
				}
				break;
			case FILE_SUFFIX_LOG:
				// Log files always get the flag set to true; the remaining types, such as tmp, get
				// false.
				cleanItems.add(new FileEntry(fd, suffixType, true));
				break;
			default:
				cleanItems.add(new FileEntry(fd, suffixType, false));
				break;
			}
			freedSize.addAndGet(fd.length());
			break;
		case DCLEAN_INFO_SUMMARY:
			// Reads back the picture total that ScanPicDone wrote just before this call; the entry
			// has no file, only the thumbnail type.
			long thumbSize = AppHelper.getPreferences(this, "DCLEAN_THUM_SIZE", 0L);
			cleanItems.add(new FileEntry(null, FileSuffix.FILE_SUFFIX_THUM, true));
			freedSize.addAndGet(thumbSize);
			break;
		}
		scanView.setJunkSizeText(SizeFormatter.makeSizeToString(freedSize.get()));

	}
	
	// True when the archive has the same version code as the installed package.
	private boolean isInstalledApk(File f){
		// Any failure below, including an archive that cannot be parsed or a package that is not
		// installed, yields false.
		if(f == null){
			return false;
		}	
		try{
			PackageManager pkManager = this.getPackageManager();
			PackageInfo packageInfo = pkManager.getPackageArchiveInfo(f.getCanonicalPath(), PackageManager.GET_ACTIVITIES);
			if(packageInfo != null){
				String packageName = packageInfo.applicationInfo.packageName;
				int verCode = packageInfo.versionCode;
				try {  
			        // Throws NameNotFoundException when no package by that name is known, which
			        // falls through to false.
			        PackageInfo pkgInfo = pkManager.getPackageInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);  
				     if(verCode == pkgInfo.versionCode){
				    	return true;
				     }
			    }catch(PackageManager.NameNotFoundException extB){
			    }
			}
		}catch(Exception ext){
		}
		return false;
	}
	
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deep_clean);
		TextView titleTV = (TextView)findViewById(R.id.tv_main_title);
		titleTV.setText(this.getResources().getString(R.string.ac_deep_clean));
		
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.ll_back);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		scanView = (DeepCleanScanView) findViewById(R.id.dc_view);

		// This activity is both the context and the CleanProxy that receives scan callbacks. The
		// helper must exist before startScan, because scanTask uses it.
		scanHelper = new FileDeleter(this, this);
		
		startScan();
	}
	

	@Override
	public void onStart() {
		super.onStart();
	}
	

	@Override
	public void onStop(){
		super.onStop();
	}

	
	private void startScan(){
		// Totals and items are cleared before the thread starts, so a new run does not count
		// earlier results.
		freedSize.set(0);
		cleanItems.clear();
		new Thread(scanTask).start();
	}
	
	@Override
	public void ScanFileDone() {
		showScanResult();
	}

	@Override
	public void ScanFileCallBack(File information, String suffix) {
		addFileInfo(information, DcleanInfoType.DCLEAN_INFO_FILE);
	}

	/**
	 * Cache, soft-total and deletion-done events need no handling on this screen.
	 */
	@Override
	public void ScanCacheCallBack(String pkg, long size) {
		
	}
	
	@Override
	public void SoftTotal(int total) {
		
	}

	@Override
	public void CacheCleanDone() {
		
	}

	@Override
	public void FileNameCallBack(String filename) {
		scanView.setScanningText(this.getResources().getString(R.string.scanning) + filename);
	}

	@Override
	public void ScanDelDone() {
		
	}

	@Override
	public void ScanDelFileCallBack(File information) {
		// Folder events become folder entries, whose size is taken from the whole folder.
		addFileInfo(information, DcleanInfoType.FILE_SUFFIX_FOLDER);
	}

	@Override
	public void ScanPicDone() {
		// The total is saved to preferences first because addFileInfo reads the summary size back
		// from there.
		if (picTotalSize > 0) {
			AppHelper.setPreferences(this, "DCLEAN_THUM_SIZE", picTotalSize);
	    	addFileInfo(null, DcleanInfoType.DCLEAN_INFO_SUMMARY);
		}
	}

	@Override
	public void ScanPicCallBack(File fd) {
		picFiles.add(fd);
    	picTotalSize += fd.length();
	}
	
}
