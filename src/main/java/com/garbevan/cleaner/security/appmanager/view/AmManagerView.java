/*
 * Shows scanned APK files in an expandable list split into installed and not-installed groups,
 * with buttons to install or delete the checked ones. Each constructor inflates the layout through
 * initView, which ends by calling startLoading. startLoading spins a loading icon and runs getData
 * on a new thread, and that thread then sends message 1 to UpdateHandler. The handler, on the
 * looper of the thread that built the view, fills the adapter with the two lists and swaps the
 * spinner for the content. matchedApps and unmatchedApps are written by the worker thread and read
 * only once that message arrives, so they must be assigned before sendMessage.
 */
package com.garbevan.cleaner.security.appmanager.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.appmanager.adapter.ManagerAdapter;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.appmanager.util.AppManagerUtil;
import com.garbevan.cleaner.security.deepclean.lib.CleanAdapterWrapper;
import com.garbevan.cleaner.security.deepclean.lib.FloatingGroupExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class AmManagerView extends FrameLayout{
	
	private Context context;
	private ViewGroup rootView;
	
	private ImageView loadingIcon;
	private LinearLayout contentLayout;
	private FloatingGroupExpandableListView expandableList;
	private RotateAnimation rotateAnimation;
	
	private UpdateHandler handler;
	
	private ManagerAdapter adapter;
	
	private AppManagerUtil appUtil;
	
	private List<AppInfo> allApps;
	private List<AppInfo> matchedApps;
	private List<AppInfo> unmatchedApps;

	/**
	 * Every constructor stores the context before initView, because initView inflates the layout
	 * and builds the adapter with it.
	 */
	public AmManagerView(Context context) {
		super(context);
		this.context = context;
		
		initView();
	}

	public AmManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		initView();
	}

	public AmManagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		initView();
	}
	
	public void initView(){
		rootView = this;
		inflate(context, R.layout.am_manager_view, rootView);
		
		loadingIcon = findViewById(R.id.loading_icon);
		contentLayout = findViewById(R.id.content_layout);
		
		expandableList = findViewById(R.id.cleanListView);
		// Passing null removes the default group arrow indicator.
		expandableList.setGroupIndicator(null);
		
		// The pivot sits at half the icon's own width and height, so it spins about its centre;
		// one turn takes 500 ms and repeats until UpdateHandler clears it.
		rotateAnimation = new RotateAnimation(0.0F, 360.0F,
				Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		rotateAnimation.setDuration(500L);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		loadingIcon.setAnimation(rotateAnimation);
		
		// UpdateHandler binds to the looper of the thread running the constructor, so messages
		// from LoadDataTask are handled there and not on the worker thread.
		handler=new UpdateHandler();
		
		adapter=new ManagerAdapter(context);
		
		// Loading starts during construction, so the handler and adapter must already exist at
		// this point.
		startLoading();
		
		TextView installButton=findViewById(R.id.manager_install_button);
		installButton.setOnClickListener(installClickListener);
		
		TextView deleteButton=findViewById(R.id.manager_delete_button);
		deleteButton.setOnClickListener(deleteClickListener);
		
	}
	
	/**
	 * 加载数据
	 */
	public void startLoading(){
		loadingIcon.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		
		loadingIcon.startAnimation(rotateAnimation);
		new Thread(new LoadDataTask()).start();
	}
	
	/**
	 * Runs on the worker thread; it builds fresh lists and assigns the fields only at the end, so
	 * the fields are replaced whole rather than filled in place.
	 */
	private void getData(){
		appUtil=new AppManagerUtil(context);
		
		allApps=appUtil.scanApkFiles();
		
		List<AppInfo> mapps=new ArrayList<AppInfo>();
		List<AppInfo> uapps=new ArrayList<AppInfo>();
		
		// A null or empty scan leaves both lists empty rather than null, and null entries are
		// skipped.
		if(allApps!=null&&allApps.size()>0){
			for(int i=0;i<allApps.size();i++){
				AppInfo app=allApps.get(i);
				if(app!=null){
					if(app.isInstalled()){
						//---已安装的apk
						mapps.add(app);
					}else{
						//---未安装的apk
						uapps.add(app);
					}
				}
			}
		}
		
		matchedApps=mapps;
		unmatchedApps=uapps;
	}
	
	private class LoadDataTask implements Runnable{
		@Override
		public void run(){
			getData();
			// Code 1 is the only value UpdateHandler acts on.
			Message msg=Message.obtain();
			msg.what=1;
			handler.sendMessage(msg);
		}
	}
	
	private class UpdateHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			if(msg.what==1){
				// Clears old checks before the new lists go in, so selections from an earlier load
				// don't carry over.
				adapter.clearChecked();
				adapter.setPrimaryApps(matchedApps);
				adapter.setSecondaryApps(unmatchedApps);
				// A new wrapper is built and set on the list for every load.
				CleanAdapterWrapper wrapper=new CleanAdapterWrapper(adapter);
				expandableList.setAdapter(wrapper);
				
				// clearAnimation stops the endless rotation before the icon is hidden.
				loadingIcon.clearAnimation();
				loadingIcon.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private OnClickListener installClickListener=new OnClickListener(){
		@Override
		public void onClick(View v){
			try{
				// The paths of the checked apps are collected and passed to InstallApp with 98;
				// checks are cleared only after that call, and an empty or null selection shows a
				// toast instead.
				List<AppInfo> checkedApps=adapter.getCheckedApps();
				List<String> paths=new ArrayList<String>();
				if(checkedApps!=null&&checkedApps.size()>0){
					for(AppInfo app:checkedApps){
						paths.add(app.getFilePath());
					}
					AppManagerUtil.InstallApp(context, paths, 98);
					adapter.clearChecked();
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.select_app_install), Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	private OnClickListener deleteClickListener=new OnClickListener(){
		@Override
		public void onClick(View v){
			try{
				List<AppInfo> checkedApps=adapter.getCheckedApps();
				if(checkedApps!=null&&checkedApps.size()>0){
					for(AppInfo app:checkedApps){
						// Each checked file is deleted and dropped from allApps, then
						// removeCheckedApps updates the adapter; matchedApps and unmatchedApps are
						// not changed here.
						AppManagerUtil.DeleteFile(context, app.getFilePath());
						if(allApps.contains(app))
							allApps.remove(app);
					}
					adapter.removeCheckedApps();
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.select_app_delete), Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

}
