/*
 * Shows the settings screen as one sectioned list and acts on taps by list position. initList
 * builds the section titles and a flat content list, in which each section title is repeated ahead
 * of its rows, and passes both to the adapter. onItemClick then branches on the tapped position,
 * so its numbers must stay in step with that content order. Switch rows flip a boolean preference
 * and redraw the list, shortcut rows install a launcher shortcut, and the other rows open another
 * screen or the app's store page.
 */
package com.garbevan.cleaner.security.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.AboutActivity;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;
import com.garbevan.cleaner.security.clean.activity.CleanScanActivity;
import com.garbevan.cleaner.security.scan.activity.IgnorelistActivity;
import com.garbevan.cleaner.security.ui.adapter.SectionedListAdapter;
import com.garbevan.cleaner.security.localeutil.ShortcutCreator;

import java.util.ArrayList;

public class SetsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	// 设置项目ListView
	private ListView listView = null;
	// 设置列表数据项的适配器
	private SectionedListAdapter adapter;

	/**
	 * Must run after onCreate has looked up listView, because it sets the adapter and click
	 * listener on that view.
	 */
	private void initList() {
		// 分组标题
		ArrayList<String> header = new ArrayList<String>();
		header.add(getResources().getString(R.string.set_header_protection));
		header.add(getResources().getString(R.string.set_header_shortcut));
		header.add(getResources().getString(R.string.set_header_privacy));
		header.add(getResources().getString(R.string.set_header_clean));
		header.add(getResources().getString(R.string.set_header_general));

		// 列表数据项
		ArrayList<String> content = new ArrayList<String>();
		content.add(getResources().getString(R.string.set_header_protection));
		content.add(getResources().getString(R.string.set_realtime));
		content.add(getResources().getString(R.string.set_ignore_list));
		content.add(getResources().getString(R.string.set_header_clean));
		content.add(getResources().getString(R.string.set_auto_clean));
		content.add(getResources().getString(R.string.set_header_shortcut));
		// One format string is filled with a feature title, which gives one label per shortcut:
		// boost here, junk clean in the next entry.
		content.add(String.format(getResources().getString(R.string.set_create_shortcut),
				getResources().getString(R.string.title_boost)));
		content.add(String.format(getResources().getString(R.string.set_create_shortcut),
				getResources().getString(R.string.title_junk_clean)));
		content.add(getResources().getString(R.string.set_header_privacy));
		content.add(getResources().getString(R.string.set_browser_history));
		content.add(getResources().getString(R.string.set_search_history));
		content.add(getResources().getString(R.string.set_clipboard));
		content.add(getResources().getString(R.string.set_header_general));
		content.add(getResources().getString(R.string.set_notification));
		content.add(getResources().getString(R.string.set_language));
		content.add(getResources().getString(R.string.menu_store_page));
		content.add(getResources().getString(R.string.menu_about));

		// 生成带section标题的数据适配器
		adapter = new SectionedListAdapter(this, header, content);
		// 设置数据适配器，绑定到ListView
		listView.setAdapter(adapter);
		// 设置监听器
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主界面
		setContentView(R.layout.activity_settings);
		// 设置标题
		TextView textView = (TextView) this.findViewById(R.id.TopTitle);
		textView.setText(getResources().getString(R.string.title_settings));
		// 标题栏返回时的监听器
		LinearLayout leftBtn = (LinearLayout) this.findViewById(R.id.left_imageView);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetsActivity.this.finish();
			}
		});

		// Must be found before initList, which dereferences it.
		listView = (ListView) findViewById(R.id.listView);
		initList();
	}

	/**
	 * Title rows at positions 0, 3, 5, 8 and 12 match no branch, so tapping them does nothing.
	 * Every toggle branch reads its key with a default of true, so an unset preference counts as
	 * on and the first tap stores false.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// 选中项目
		String selected = adapterView.getItemAtPosition(i).toString();
		if (i == 1) { // 开启/关闭实时保护
			String key = "SETTING_REAL_TIME_PROTECTION";
			boolean value = AppHelper.getPreferences(SetsActivity.this, key, true);
			AppHelper.setPreferences(SetsActivity.this, key, !value);
			// Makes the list rebind its rows after the stored value has flipped.
			adapter.notifyDataSetChanged();
		} else if (i == 2) {// 忽略列表
			Intent intent = new Intent(this, IgnorelistActivity.class); // 转换到“忽略列表”界面
			startActivity(intent);
		} else if (i == 4) {// 开启/关闭自动清理
			String key = "SETTING_AUTO_CLEAN_SWITCH";
			boolean value = AppHelper.getPreferences(SetsActivity.this, key, true);
			AppHelper.setPreferences(SetsActivity.this, key, !value);
			adapter.notifyDataSetChanged();
		} else if (i == 6) {// 创建进程管理器桌面快捷方式
			ShortcutCreator shortcutCreator = new ShortcutCreator();
			// The shortcut opens BoostActivity directly, and its label and icon come from the
			// shortcut resources rather than from the row text.
			shortcutCreator.createShortcut(getApplicationContext(),// 上下文
					new Intent(this, BoostActivity.class), // 打开的Activity
					getResources().getString(R.string.shortcut_name_boost), // 显示的名称
					R.drawable.shortcut_ic_boost); // 显示的图像
			Toast.makeText(this, selected, Toast.LENGTH_SHORT).show();
		} else if (i == 7) {// 创建垃圾清理器桌面快捷方式
			ShortcutCreator shortcutCreator = new ShortcutCreator();
			shortcutCreator.createShortcut(getApplicationContext(),// 上下文
					new Intent(this, CleanScanActivity.class), // 打开的Activity
					getResources().getString(R.string.shortcut_name_clean), // 显示的名称
					R.drawable.shortcut_ic_clean); // 显示的图像
			Toast.makeText(this, selected, Toast.LENGTH_SHORT).show();
		} else if (i == 9) {// 开启/关闭网站历史记录提醒
			String key = "SETTING_BROWER_HISTORY";
			boolean value = AppHelper.getPreferences(SetsActivity.this, key, true);
			AppHelper.setPreferences(SetsActivity.this, key, !value);
			adapter.notifyDataSetChanged();
		} else if (i == 10) {// 开启/关闭搜索历史记录提醒
			String key = "SETTING_SEARCH_HISTORY";
			boolean value = AppHelper.getPreferences(SetsActivity.this, key, true);
			AppHelper.setPreferences(SetsActivity.this, key, !value);
			adapter.notifyDataSetChanged();
		} else if (i == 11) {// 开启/关剪切板搜索
			String key = "SETTING_CLIPBOARD";
			boolean value = AppHelper.getPreferences(SetsActivity.this, key, true);
			AppHelper.setPreferences(SetsActivity.this, key, !value);
			adapter.notifyDataSetChanged();
		} else if (i == 13) {// 启动消息提醒
			Intent intent = new Intent(this, NotificationActivity.class);
			startActivity(intent);
		} else if (i == 14) {// 启动更改语言
			Intent intent = new Intent(this, LanguageActivity.class);
			startActivity(intent);
		} else if (i == 15) {// 打开应用页面
			// The store page is opened for this app's own package name.
			String appPackageName = getPackageName();
			AppHelper.openAppUrl(SetsActivity.this, appPackageName);
		} else if (i == 16) {// 启动关于界面
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}
	}
}
