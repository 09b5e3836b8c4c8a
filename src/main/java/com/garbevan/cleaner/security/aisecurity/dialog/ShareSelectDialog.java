/*
 * Shows a grid of share targets: apps that handle a text/plain ACTION_SEND and whose package is in
 * the share_packages array, with a QR-code entry first unless the type is TYPE_ENABLE. onCreate
 * builds this list through loadShareItems, which queries the PackageManager and turns each match
 * into an AppInfoItem via toShareItem, and then hands the list to ShareAdapter. A tap dismisses
 * the dialog and then either opens QrcodeActivity or sends the share_title and share_content
 * strings to the chosen activity. In TYPE_ENABLE a share also sets the IS_CALL_BLOCKING preference
 * to true.
 */
package com.garbevan.cleaner.security.aisecurity.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.garbevan.cleaner.security.aisecurity.activity.QrcodeActivity;
import com.garbevan.cleaner.security.aisecurity.adapter.ShareAdapter;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.struct.ShareSelectType;
import com.garbevan.cleaner.security.aisecurity.struct.AppInfoItem;
import com.tdc.decodeadservice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareSelectDialog extends Dialog {

	private Context context;
	private ShareAdapter adapter;
	private List<AppInfoItem> shareItems;
	/**
	 * The constructor always overwrites this, and the value decides whether slot 0 holds the QR
	 * entry.
	 */
	private ShareSelectType type = ShareSelectType.TYPE_FRIEND;

	public ShareSelectDialog(Context cxt, ShareSelectType type) {
		super(cxt);
		this.context = cxt;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_share_select);

		GridView gridView = (GridView) findViewById(R.id.grid_share_select);
		// The list is rebuilt from the PackageManager each time onCreate runs.
		shareItems = loadShareItems();
		adapter = new ShareAdapter(context, shareItems);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener());

		TextView btnCancel = (TextView) findViewById(R.id.txt_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
	}

	private class ItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try{
				// A failure while dismissing is caught and printed, so the chosen action below
				// still runs.
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Position 0 is the QR entry only outside TYPE_ENABLE; in TYPE_ENABLE no QR entry is
			// added, so position 0 is a real app and is shared like any other.
			if (position == 0) {
				if (type == ShareSelectType.TYPE_ENABLE){
					final AppInfoItem item = (AppInfoItem) adapter.getItem(position);

					if (item != null) {
						share(item);
						
						// 已启用过的号码拦截功能，分享后直接启用
						if (type == ShareSelectType.TYPE_ENABLE){
							AppHelper.setPreferences(context, "IS_CALL_BLOCKING", true);
						}
					}
					
					return;
				}
				
				// Outside TYPE_ENABLE the first cell opens the QR screen instead of sharing.
				Intent intent = new Intent(context, QrcodeActivity.class);
				context.startActivity(intent);
				return;
			} 

			// Positions line up with the order in which loadShareItems appended items.
			final AppInfoItem item = (AppInfoItem) adapter.getItem(position);

			if (item != null) {
				share(item);
				
				// 已启用过的号码拦截功能，分享后直接启用
				if (type == ShareSelectType.TYPE_ENABLE){
					AppHelper.setPreferences(context, "IS_CALL_BLOCKING", true);
				}
			}
		}
	}

	// 分享列表
	private List<AppInfoItem> loadShareItems() {
		List<AppInfoItem> list = new ArrayList<AppInfoItem>();

		// 非启用场景，加载二维码位置
		switch (type) {
			case TYPE_ENABLE:
				break;
			default:
				final String code = context.getResources().getString(
						R.string.share_qrcode);
				// The same string is passed for all three text arguments; this item never reaches
				// share, because a tap on position 0 opens the QR screen.
				list.add(new AppInfoItem(code, code, code, context.getResources()
						.getDrawable(R.drawable.icon_qrcode)));
				break;
		}
		
		List<ResolveInfo> shareTargets = queryShareTargets();
		String[] sharePackages = context.getResources().getStringArray(
				R.array.share_packages);

		if (shareTargets != null && shareTargets.size() > 0 && sharePackages != null
				&& sharePackages.length > 0) {
			// The map acts as a set for quick package lookups, and its values are never read;
			// repeated names in the array collapse to one key.
			HashMap<String, Integer> packageMap = new HashMap<String, Integer>();

			for (int i = 0; i < sharePackages.length; ++i) {
				packageMap.put(sharePackages[i], Integer.valueOf(0));
			}

			// The output follows the PackageManager's order, not the array's; a package with two
			// matching activities yields two items.
			for (ResolveInfo info : shareTargets) {
				if (info != null 
						&& info.activityInfo != null
						&& !TextUtils.isEmpty(info.activityInfo.packageName) 
						&& packageMap.containsKey(info.activityInfo.packageName)) {

					final AppInfoItem item = toShareItem(info);
					if (item != null) {
						list.add(item);
					}
				}
			}
		}

		return list;
	}

	// 获取记录
	private AppInfoItem toShareItem(ResolveInfo resolve) {
		AppInfoItem info = null;

		try {
			final PackageManager pm = context.getPackageManager();

			if (pm != null && resolve != null && resolve.activityInfo != null) {
				info = new AppInfoItem();
				info.packageName = resolve.activityInfo.packageName;
				info.className = resolve.activityInfo.name;

				final CharSequence label = resolve.loadLabel(pm);
				// A null or empty label becomes "", so the adapter always gets a non-null string.
				info.label = TextUtils.isEmpty(label) ? "" : label.toString();
				info.icon = resolve.loadIcon(pm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oome) {
		}

		return info;
	}

	// 分享应用
	private void share(AppInfoItem item) {
		if (item == null)
			return;

		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// An explicit component sends the intent straight to the chosen activity with no
			// system chooser; NEW_TASK is required when the context is not an Activity.
			intent.setComponent(new ComponentName(item.packageName, item.className));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType("text/plain");

			final String title = context.getResources().getString(
					R.string.share_title);
			intent.putExtra(Intent.EXTRA_SUBJECT, title);

			final String body = context.getResources().getString(
					R.string.share_content);
			intent.putExtra(Intent.EXTRA_TEXT, body);

			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取ResolveInfo实体
	private List<ResolveInfo> queryShareTargets() {
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		List<ResolveInfo> resolveInfos = null;

		try {
			PackageManager pm = context.getPackageManager();

			if (pm != null) {
				// Flags 0 applies no extra match filtering; the result stays null if the
				// PackageManager is missing or the query throws, and loadShareItems checks for
				// that.
				resolveInfos = pm.queryIntentActivities(intent, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resolveInfos;
	}

}
