package com.garbevan.cleaner.security.clean.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.activity.CleanResultActivity;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Lists per-app cache sizes, then deletes cache folders under external Android/data. Before M,
 * sizes come from the hidden getPackageSizeInfo call. From M on, they come from walking those
 * folders.
 */
public class CleanScanActivity extends BaseActivity {

	private PackageManager packageManager  = null;
	private TextView statusText  = null;
	private TextView sizeText  = null;
	private Button actionButton  = null;
	private ScrollView scrollView  = null;
	private ListView listView  = null;
	private Handler handler= new Handler();
	private long animDelay=300;
	private ConcurrentMap<String, JunkEntry> junkMap = new ConcurrentHashMap<String, JunkEntry>();
	private CopyOnWriteArrayList<JunkEntry> junkList = new CopyOnWriteArrayList<JunkEntry>();
	private volatile boolean cancelled=false;
	private volatile boolean cleanDone=false;
	private volatile boolean backPressed=false;
	private volatile boolean scanComplete=false;
	private volatile boolean sdcardScanDone=false;
	private volatile String currentPath="";
	private AtomicInteger  pendingCount=new AtomicInteger(0);
	private AtomicLong totalFreed=new AtomicLong(0);
	private AtomicLong sdcardJunkSize=new AtomicLong(0);
	private LayoutInflater inflater=null;
	private long freeStorageBefore;

	@Override
	public void onBackPressed() {
		// Both flags stop background work. Size callbacks and the folder walk check backPressed,
		// and deletion and row removal check cancelled.
		backPressed=true;
		cancelled=true;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_scanner_list_layout);
		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(getResources().getString(R.string.clean));

		LinearLayout headerBackBtn = (LinearLayout) findViewById(R.id.header_back_btn);
		headerBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops the background work as the back key does.
				onBackPressed();
			}
		});

		inflater = getLayoutInflater();
		listView = (ListView) findViewById(R.id.process_list);
		statusText = (TextView) findViewById(R.id.status_text);
		sizeText = (TextView) findViewById(R.id.size_text);
		actionButton = (Button) findViewById(R.id.execute_btn);
		scrollView = (ScrollView) findViewById(R.id.process_scroller);
		actionButton.setOnClickListener(startClickListener);
		actionButton.setVisibility(View.GONE);

		listView.setAdapter(adapter);
		scanInstalledPackages();
		// Refreshes the list, total and current path every 30 ms until scanComplete is set. It
		// then calls showResult once and stops reposting. Back stops it at once.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (backPressed)
					return;
				adapter.notifyDataSetChanged();
				sizeText.setText(SizeFormatter.makeSizeToString(totalFreed.get()));
				statusText.setText(getResources().getString(R.string.scanning)+" "+currentPath);
				if (scanComplete) {
					showResult();
				}
				else {
					handler.postDelayed(this, 30);
				}
			}
		}, 30);

	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			JunkEntry entry = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ms_scanner_row_layout, null);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.ms_icon);
				holder.title = (TextView) convertView.findViewById(R.id.ms_ram_process_name);
				holder.sizeLabel = (TextView) convertView.findViewById(R.id.size_text);
				convertView.setTag(holder);
			}
			entry = junkList.get(position);
			if (null != entry) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.icon.setBackground(entry.icon);
				holder.title.setText(entry.label);
				holder.sizeLabel.setText(SizeFormatter.makeSizeToString(entry.size));
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return junkList.get(position);
		}

		@Override
		public int getCount() {
			return junkList.size();
		}

		class ViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView sizeLabel;
		}
	};

	/**
	 * Called off the main thread, once per package requested in scanInstalledPackages. The UI
	 * update is posted to the handler.
	 */
	private IPackageStatsObserver statsObserver = new IPackageStatsObserver.Stub() {

		@Override

		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {

			if (backPressed)
				return;

			final JunkEntry entry=junkMap.get(pStats.packageName);

			entry.size=pStats.cacheSize;

			handler.post(new Runnable() {
				@Override
				public void run() {
					// Caches of 12288 bytes or less are neither listed nor counted. The row goes
					// before the first smaller one, which keeps the list sorted largest first.
					if (entry.size > 12288) {
						int i = 0;
						for (; i < junkList.size(); i++) {
							JunkEntry curEntry = junkList.get(i);
							if (entry.size > curEntry.size)
								break;
						}
						totalFreed.addAndGet(entry.size);
						loadAppInfo(entry);
						junkList.add(i, entry);
						adapter.notifyDataSetChanged();
						sizeText.setText(SizeFormatter.makeSizeToString(totalFreed.get()));
						statusText.setText(getResources().getString(R.string.scanning_app) + " " + entry.packageName);
					}
					// Every callback lowers the counter, whether listed or not. Reaching zero ends
					// the scan.
					if (pendingCount.decrementAndGet()==0)
						scanComplete=true;
				}
			});
		}
	};


	/**
	 * Walks <external storage>/Android/data/<package>/ and sizes every child whose name ends in
	 * "cache".
	 */
	private Runnable sdcardScanTask =new Runnable() {

		private String dataPath="";

		void scanAndroidDataDirs() {
			File dataDir = Environment.getExternalStorageDirectory();
			if (dataDir != null) {
				dataPath = dataDir.getPath() + "/Android/data/";
				dataDir = new File(dataPath);
				if (dataDir.exists() && dataDir.isDirectory()) {
					if (dataDir.list() != null) {
						for (String name : dataDir.list()) {
							scanCacheDirs(new File(dataDir.getAbsolutePath() + "/" + name));
						}
					}
				}
			}
		}

		public void scanCacheDirs(File file) {
			if (file.isDirectory()) {
				String [] files = file.list();
				if (files != null && files.length > 0) {
					for (String name : files) {
						if (name.endsWith("cache")) {
							measureJunk(new File(file.getAbsolutePath() + "/" + name));
						}
					}
				}
			}
		}

		// Returns the bytes under file, including the directories' own lengths, or 0 once back is
		// pressed. Every visited node is added to sdcardJunkSize and totalFreed as soon as it is
		// reached.
		public long measureJunk(File file) {

			if (backPressed)
				return 0;
			long length = 0;
			sdcardJunkSize.addAndGet(file.length());
			totalFreed.addAndGet(file.length());

			if (file.isDirectory()) {
				String [] files = file.list();
				if (files != null && files.length > 0) {
					for (String f : files) {
						length += measureJunk(new File(file.getAbsolutePath() + "/" + f));
					}
				}
			} else {
				currentPath = file.getName();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// <dataPath><package>/cache belongs to that package's entry
				String filePath = file.getPath();
				if (filePath.startsWith(dataPath) && filePath.endsWith("cache")
						&& 	dataPath.length() <= filePath.length() - 6
						) {
					// Strips dataPath and the six characters of "/cache", so
					// ".../Android/data/com.example.app/cache" gives "com.example.app". The length
					// check keeps the substring bounds valid.
					String packageName = filePath.substring(dataPath.length(), filePath.length() - 6);
					final JunkEntry entry = junkMap.get(packageName);

					if (entry != null && length != 0) {
						entry.size = length;
						// Raised before posting so the counter cannot reach zero while this row is
						// still waiting.
						pendingCount.incrementAndGet();
						handler.post(new Runnable() {
							@Override
							public void run() {
								int i = 0;
								for (; i < junkList.size(); i++) {
									JunkEntry curEntry = junkList.get(i);
									if (entry.size > curEntry.size)
										break;
								}
								loadAppInfo(entry);
								junkList.add(i, entry);
								adapter.notifyDataSetChanged();
								sizeText.setText(SizeFormatter.makeSizeToString(totalFreed.get()));
								statusText.setText(getResources().getString(R.string.scanning_app) + " " + entry.packageName);
								// Whichever finishes last, the walk in run or the final posted
								// row, sets scanComplete. Each one checks the other's state first.
								if (pendingCount.decrementAndGet()==0 && sdcardScanDone)
									scanComplete = true;
							}
						});
					}
				}
			}
			length += file.length();
			return length;
		}

		@Override
		public void run() {
			scanAndroidDataDirs();
			sdcardScanDone=true;
			if (pendingCount.get()==0)
				scanComplete=true;
		}
	};

	/**
	 * Deletes every child ending in "cache" inside each package folder under external
	 * Android/data.
	 */
	Runnable  cacheCleaner=new Runnable() {

		private void scanForCache(File file) {

			if (file.isDirectory()) {
				String [] files = file.list();
				if (files != null) {
					for (String name : files) {
						if (name.endsWith("cache")) {
							deleteRecursive(new File(file.getAbsolutePath() + "/" + name));
						}
					}
				}
			}
		}

		// Children are deleted before their directory, because File.delete fails on a non-empty
		// directory. A cancel stops at the next node and leaves the rest in place.
		private void deleteRecursive(File file) {

			if (cancelled)
				return;
			if (file.isDirectory()) {
				String [] files = file.list();
				if (files != null) {
					for (String name : files) {
						deleteRecursive(new File(file.getAbsolutePath() + "/" + name));
					}
				}
			}
			file.delete();
		}

		private void scanDeleteTargets(File file) {

			if (file.isDirectory()) {
				String[] files = file.list();
				if (files != null) {
					for (String name : files) {
						scanForCache(new File(file.getAbsolutePath() + "/" + name));
					}
				}
			}

		}

		@Override
		public void run() {
			cleanDone=false;

			cancelled=false;

			File dataDir = Environment.getExternalStorageDirectory();
			if (dataDir != null) {
				scanDeleteTargets( new File(dataDir.getPath() + "/Android/data/") );
			}
			cleanDone=true;
		}
	};

	/**
	 * Slides out the first visible row, removes it from the list shortly before the animation
	 * ends, then repeats. The delay drops 20 ms each round (300, 280, ...) and reaches its 100 ms
	 * floor on the tenth round.
	 */
	private void animateRemoveRows() {

		if (listView.getChildCount()<=0)
			return;
		if (cancelled)
			return;
		int n=1;
		// At the floor, once deletion has finished, all visible rows slide out together. The list
		// is emptied so the next round opens the result screen.
		if (animDelay<=100&&cleanDone) {
			n=listView.getChildCount();
			junkList.clear();
			adapter.notifyDataSetChanged();
		}
	    for (int i=0;i<n;i++){
	    	View view=listView.getChildAt(i);
			Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
			animation.setDuration(animDelay);
			animation.setInterpolator(new AccelerateInterpolator());

			view.startAnimation(animation);

		}
	    animDelay-=20;
	    if (animDelay<100)
	    	animDelay =100;
		// An empty list ends the run: the result screen receives totalFreed and this activity
		// finishes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (junkList.size()<=0){
					Intent intent =new Intent(CleanScanActivity.this, CleanResultActivity.class);
					intent.putExtra("INTENT_STORAGE_FREED",totalFreed.get());
					intent.putExtra("RESULT_CLEAN",0);
					startActivity(intent);
					finish();
					return;
				}
				else {
					junkList.remove(0);
					adapter.notifyDataSetChanged();
				}
				animateRemoveRows();
			}
		},animDelay-20 );
	}



	/**
	 * A package that cannot be found keeps a null label and icon. Any failure loading the icon,
	 * out-of-memory included, falls back to the default icon.
	 */
	private void loadAppInfo(JunkEntry entry){
		ApplicationInfo appInfo=null;
		try {
			appInfo = packageManager.getApplicationInfo(entry.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {}

		if (appInfo!=null) {
			entry.label = packageManager.getApplicationLabel(appInfo).toString();
			try {
				entry.icon = packageManager.getApplicationIcon(appInfo);
			} catch (OutOfMemoryError|Exception e) {
				entry.icon = getResources().getDrawable(R.drawable.def_app_icon);
			}
		}
	}

	View.OnClickListener startClickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			freeStorageBefore =AppHelper.getAvailableStorage();
			animDelay=300;
			scrollView.fullScroll(ScrollView.FOCUS_UP);
			scrollView.setClickable(false);
			actionButton.setVisibility(View.GONE);
			animateRemoveRows();

			// Before M, the system is also asked to free storage. Deletion always runs on its own
			// thread while the row animation runs on the main thread.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				requestFreeStorage();
			new Thread(cacheCleaner).start();
		}
	};

	static class JunkEntry {

		String packageName;
		String label;
		Drawable icon;
		/**
		 * Written by binder and worker threads and read on the main thread.
		 */
		volatile long size;

		@Override
		public boolean equals(Object object) {
			// Equality is by package name. hashCode uses the name's length, so equal entries
			// always hash alike.
			return (object instanceof JunkEntry) && packageName.equals(((JunkEntry) object).packageName);
		}

		@Override
		public int hashCode() {

			return packageName.length();
		}
	}

	/**
	 * Asks the hidden freeStorageAndNotify call for Long.MAX_VALUE bytes. If the method is absent
	 * or the call fails, nothing happens.
	 */
	private void requestFreeStorage(){

		PackageManager pm = getPackageManager();
		Method method= null;
		try {
			method = PackageManager.class.getMethod("freeStorageAndNotify", new Class[] { Long.TYPE, IPackageDataObserver.class });
		} catch (NoSuchMethodException e) {return;}
		try {
			method.invoke(pm, Long.MAX_VALUE, new IPackageDataObserver() {
				@Override
				public IBinder asBinder() {
					return null;
				}

				@Override
				public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {

				}
			});
		} catch (Exception e) {
		}
	}

	private void showResult(){

		if (totalFreed.get()==0){
			Intent intent =new Intent(CleanScanActivity.this, CleanResultActivity.class);
			intent.putExtra("INTENT_STORAGE_FREED",(long)0);
			intent.putExtra("RESULT_CLEAN",0);
			startActivity(intent);
			finish();
		}

		statusText.setText(getResources().getString(R.string.scan_done));
		// The external-storage total becomes one extra row at the top of the list.
		if (sdcardJunkSize.get()!=0) {
			JunkEntry	junkEntry=new JunkEntry();
			junkEntry.label="Sdcard Junks";
			junkEntry.icon=getResources().getDrawable(R.drawable.ic_sd_card_white_48dp);
			junkEntry.size=sdcardJunkSize.get();
			junkList.add(0, junkEntry);
			adapter.notifyDataSetChanged();
		}
		actionButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets every counter, flag and list first, so a rescan starts from zero.
	 */
	private void scanInstalledPackages(){
		totalFreed.set(0);
		sdcardJunkSize.set(0);
		currentPath="";
		sdcardScanDone=false;
		scanComplete=false;
		junkList.clear();
		junkMap.clear();
		packageManager = getPackageManager();
		Method method=null;

        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        try {
			method=PackageManager.class.getMethod("getPackageSizeInfo", String.class,IPackageStatsObserver.class);

		} catch (Exception e) {
		}

		// One count per package, plus one that the loop's end lowers. Each failed request lowers
		// it at once.
		pendingCount.set(apps.size() + 1);

        for (ApplicationInfo info : apps){
			try {
				JunkEntry entry=new JunkEntry();
				entry.packageName=info.packageName;
				junkMap.put(entry.packageName,entry);
				// If the reflective lookup failed, method is null, and every invoke throws into
				// the catch below, which lowers the counter.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
					method.invoke(packageManager, info.packageName, statsObserver);
			} catch (Exception e) {
				pendingCount.decrementAndGet();
			}

		}
		if (pendingCount.decrementAndGet()==0)
			scanComplete=true;

		// From M on, no size callbacks are requested, so the counter is reset and reused for the
		// rows posted by the folder walk.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingCount.set(0);
			new Thread(sdcardScanTask).start();
		}
	}



}
