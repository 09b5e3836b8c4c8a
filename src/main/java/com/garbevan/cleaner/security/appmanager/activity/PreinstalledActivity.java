/*
 * Lists enabled system apps with sizes, like DisabledAppsActivity but with the adapter in disable
 * mode, plus an entry row that opens the disabled-apps screen. On every resume the list is hidden,
 * the spinner starts, and a PreinstalledLoader thread fetches the apps and starts size requests.
 * It then sends message 1 to the main-thread handler, which fills the adapter and shows the list.
 * Sizes from getAppSize go straight to the adapter, and a row tap opens an info dialog in disable
 * mode.
 */
package com.garbevan.cleaner.security.appmanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.appmanager.adapter.PreinstalledAdapter;
import com.garbevan.cleaner.security.appmanager.dialog.PreinstalledInfoDialog;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.appmanager.struct.AppsEnableType;
import com.garbevan.cleaner.security.appmanager.util.AppManagerProxy;
import com.garbevan.cleaner.security.appmanager.util.AppManagerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序管理
 * 显示系统预装应用列表
 */
public class PreinstalledActivity extends BaseActivity implements AppManagerProxy {

	private PreinstalledAdapter adapter;
	/**
	 * Made in onCreate on the main thread, so messages from the loader are handled on the UI
	 * thread.
	 */
	private PreinstalledResultHandler handler;
	private RotateAnimation spinAnimation;
	private ImageView loadingIcon;
	private ListView listView;
	private List<AppInfo> apps;
	private Map<String, Long> sizes;
	
	//活动主体函数，程序入口
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preinstalled);
		
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText(getResources().getString(R.string.am_title_preinstalled));
		
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.titlebar_back);
		backLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PreinstalledActivity.this.finish();
			}
		});
		
		loadingIcon = (ImageView) findViewById(R.id.pre_loading);
		listView = (ListView) findViewById(R.id.pre_list);
		// Keeps row children from taking focus, so taps go to the list's item click listener.
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		listView.setOnItemClickListener(new PreinstalledItemClickListener());
		adapter = new PreinstalledAdapter(this);
		listView.setAdapter(adapter);
		
		handler = new PreinstalledResultHandler();
		// Rotation about the icon's centre, one turn per 500 ms, looping until cleared.
		spinAnimation = new RotateAnimation(0, 360,	RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setDuration(500);
		spinAnimation.setFillAfter(true);
		spinAnimation.setRepeatCount(Animation.INFINITE);
		loadingIcon.setAnimation(spinAnimation);
		
		LinearLayout disabledAppsLayout = (LinearLayout) findViewById(R.id.pre_disabled_entry);
		disabledAppsLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Leaving for the disabled list and coming back triggers onResume, which reloads
				// this list.
				Intent intent = new Intent(PreinstalledActivity.this,
						DisabledAppsActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		listView.setVisibility(View.GONE);
		loadingIcon.setVisibility(View.VISIBLE);
		loadingIcon.startAnimation(spinAnimation);
		
		// Each resume starts another loader, even if one from an earlier resume is still running.
		Thread thread = new Thread(new PreinstalledLoader());
		thread.start();
	}
	
	private class PreinstalledResultHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			// apps was set by the worker before this message was sent; sizes that came back
			// before it are applied here.
			if(msg.what == 1){
				adapter.setApps(apps);
				adapter.updateSizes(sizes);
				// Disable mode here, where the disabled-apps screen uses enable mode.
				adapter.setEnableType(AppsEnableType.TYPE_DISABLE);
				adapter.notifyDataSetChanged();
				
				listView.setVisibility(View.VISIBLE);
				loadingIcon.setVisibility(View.GONE);
				loadingIcon.clearAnimation();
			}
		}
	}
	
	private class PreinstalledLoader implements Runnable {

		@Override
		public void run() {
			loadApps();
			Message msg = Message.obtain();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	
	private class PreinstalledItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position indexes apps directly.
			Dialog dialog = new PreinstalledInfoDialog(
					PreinstalledActivity.this, apps.get(position), AppsEnableType.TYPE_DISABLE);
			// Skips showing the dialog when the activity is finishing, so none attaches to a
			// closing window.
			if (!PreinstalledActivity.this.isFinishing()) {
				dialog.show();
			}
		}
	}
	
	private void loadApps() {
		AppManagerUtil util = new AppManagerUtil(this, this);
		// Runs on the worker thread: apps and sizes are assigned here, then read by the handler on
		// the main thread.
		apps = util.getEnabledSystemApps();
		sizes = new HashMap<>();
		util.requestEnabledAppSizes();
	}

	@Override
	public void getAppSize(String packageName, long size) {
		// Each size is stored and the full map is handed to the adapter again.
		sizes.put(packageName, size);
		adapter.updateSizes(sizes);
	}

}
