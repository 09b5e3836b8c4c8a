/*
 * Lists apps with a total-size header, three sort buttons (size, date, name), a button to open
 * PreinstalledActivity and a button to uninstall the selected packages. Callers feed it through
 * setList, setSize and setAllInfo, and each of these defers its UI work with post so it runs on
 * the UI thread. The three sort listeners share appList, sortTag and three direction flags. Each
 * click flips its own flag, highlights its own button, sets its arrow and blanks the other two
 * arrows. It then sorts appList in place and hands it back to setList. The adapter keeps the
 * selection that the uninstall button reads.
 */
package com.garbevan.cleaner.security.appmanager.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.appmanager.activity.PreinstalledActivity;
import com.garbevan.cleaner.security.appmanager.adapter.UninstallerAdapter;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.appmanager.struct.AppsSelectType;
import com.garbevan.cleaner.security.appmanager.struct.AppsSortTag;
import com.garbevan.cleaner.security.appmanager.struct.AppsSortType;
import com.garbevan.cleaner.security.appmanager.util.AppManagerUtil;
import com.garbevan.cleaner.security.appmanager.util.AppNameComparator;
import com.garbevan.cleaner.security.appmanager.util.AppSizeComparator;
import com.garbevan.cleaner.security.appmanager.util.InstallDateComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AmUninstallerView extends FrameLayout{

	private Context context;
	private ViewGroup rootView;
	
	private ListView listView;
	private UninstallerAdapter adapter;
	/**
	 * Starts empty so that a sort click before setList sorts nothing instead of failing.
	 */
	private List<AppInfo> appList=new ArrayList<>();
	
	private TextView totalSizeText;
	/**
	 * Stays "0" until setAllInfo runs, so the header first shows a zero total.
	 */
	private String totalSize="0";
	private ImageView sizeSortIcon,dateSortIcon,nameSortIcon;
	private LinearLayout sizeSortButton,dateSortButton,nameSortButton;
	
	/**
	 * Sent to the adapter with every list, so the adapter knows which key the rows are ordered by.
	 */
	private AppsSortTag sortTag=AppsSortTag.TYPE_SIZE;
	/**
	 * All three flags start true, and each click flips its flag before sorting; so the first size
	 * click sorts ascending with the ascending arrow, and the second sorts descending.
	 */
	private boolean sizeDescending=true;
	private boolean dateDescending=true;
	private boolean nameDescending=true;
	
	public AmUninstallerView(Context context) {
		super(context);
		this.context = context;
		
		init();
	}

	public AmUninstallerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		init();
	}

	public AmUninstallerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		init();
	}
	
	private void init(){
		rootView = this;
		inflate(context, R.layout.am_uninstaller_view, rootView);
		
		listView=findViewById(R.id.uninstaller_app_list);
		
		// Header and footer are inflated without a parent and added before setAdapter; ListView
		// counts them in its positions, so item rows start at position 1.
		View topView=LayoutInflater.from(context).inflate(R.layout.am_uninstaller_top, null);
		listView.addHeaderView(topView);
		
		View bottomView=LayoutInflater.from(context).inflate(R.layout.am_uninstaller_bottom, null);
		listView.addFooterView(bottomView);
		
		adapter=new UninstallerAdapter(context);
		listView.setAdapter(adapter);
		
		totalSizeText=findViewById(R.id.uninstaller_total_size_text);
		// The string resource is a format template filled with totalSize; setAllInfo fills it the
		// same way.
		totalSizeText.setText(String.format(context.getResources().getString(R.string.uninstaller_total_size),totalSize));
		
		sizeSortIcon=findViewById(R.id.uninstaller_size_sort_icon);
		dateSortIcon=findViewById(R.id.uninstaller_date_sort_icon);
		nameSortIcon=findViewById(R.id.uninstaller_name_sort_icon);
		
		sizeSortButton=findViewById(R.id.uninstaller_size_sort_layout);
		dateSortButton=findViewById(R.id.uninstaller_date_sort_layout);
		nameSortButton=findViewById(R.id.uninstaller_name_sort_layout);
		
		sizeSortButton.setOnClickListener(sizeClickListener);
		dateSortButton.setOnClickListener(dateClickListener);
		nameSortButton.setOnClickListener(nameClickListener);
		
		LinearLayout preinstalledButton=findViewById(R.id.uninstaller_preinstalled_button);
		preinstalledButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					Intent i=new Intent(context,PreinstalledActivity.class);
					context.startActivity(i);
				}
		});
		
		Button uninstallButton=findViewById(R.id.uninstaller_uninstall_button);
		uninstallButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					// Selected package names come from the adapter and go to uninstallApp with 99;
					// an empty or null selection shows a toast instead.
					ArrayList<String> packages=adapter.getSelectedPackages();
					if(packages!=null&&packages.size()>0){
						AppManagerUtil.uninstallApp(context, packages, 99);
					}else{
						Toast.makeText(context, context.getResources().getString(R.string.select_app_uninstall), Toast.LENGTH_SHORT).show();
					}
				}
		});
		
	}
	
	private OnClickListener sizeClickListener=new OnClickListener(){
		@Override
		public void onClick(View v){
			sortTag=AppsSortTag.TYPE_SIZE;
			sizeDescending=!sizeDescending;
			// This is appList itself, not a copy, so sorting reorders the stored list and also the
			// list the last setList caller passed in.
			List<AppInfo> arrayList=appList;
			// The size and date listeners set the backgrounds directly, while the name listener
			// goes through setSelectBackground; both use the same two drawables.
			sizeSortButton.setBackgroundResource(R.drawable.top_sort_selected);
			dateSortButton.setBackgroundResource(R.drawable.top_sort_select);
			nameSortButton.setBackgroundResource(R.drawable.top_sort_select);
			AppSizeComparator comparator;
			if (sizeDescending){
				setSortIcon(sizeSortIcon, AppsSortType.TYPE_DEST);
				setSortIcon(dateSortIcon, AppsSortType.TYPE_NULL);
				setSortIcon(nameSortIcon, AppsSortType.TYPE_NULL);
				comparator=new AppSizeComparator(true);
			}else{
				setSortIcon(sizeSortIcon, AppsSortType.TYPE_ASCE);
				setSortIcon(dateSortIcon, AppsSortType.TYPE_NULL);
				setSortIcon(nameSortIcon, AppsSortType.TYPE_NULL);
				comparator=new AppSizeComparator(false);
			}
			// setList stores the same list again and posts it to the adapter together with the
			// sortTag set above.
			Collections.sort(arrayList, comparator);
			setList(arrayList);
		}
	};
	
	private OnClickListener dateClickListener=new OnClickListener(){
		@Override
		public void onClick(View v){
			// Same steps as the size listener, but keyed by install date with its own direction
			// flag.
			sortTag=AppsSortTag.TYPE_DATE;
			dateDescending=!dateDescending;
			List<AppInfo> arrayList=appList;
			sizeSortButton.setBackgroundResource(R.drawable.top_sort_select);
			dateSortButton.setBackgroundResource(R.drawable.top_sort_selected);
			nameSortButton.setBackgroundResource(R.drawable.top_sort_select);
			InstallDateComparator comparator;
			if (dateDescending){
				setSortIcon(sizeSortIcon, AppsSortType.TYPE_NULL);
				setSortIcon(dateSortIcon, AppsSortType.TYPE_DEST);
				setSortIcon(nameSortIcon, AppsSortType.TYPE_NULL);
				comparator=new InstallDateComparator(true);
			}else{
				setSortIcon(sizeSortIcon, AppsSortType.TYPE_NULL);
				setSortIcon(dateSortIcon, AppsSortType.TYPE_ASCE);
				setSortIcon(nameSortIcon, AppsSortType.TYPE_NULL);
				comparator=new InstallDateComparator(false);
			}
			Collections.sort(arrayList, comparator);
			setList(arrayList);
		}
	};
	
	private OnClickListener nameClickListener=new OnClickListener(){
		@Override
		public void onClick(View v){
			// Same steps as the size listener, but keyed by app name with its own direction flag.
			sortTag=AppsSortTag.TYPE_NAME;
			nameDescending=!nameDescending;
			List<AppInfo> arrayList=appList;
			setSelectBackground(sizeSortButton, AppsSelectType.TYPE_SELECT);
			setSelectBackground(dateSortButton, AppsSelectType.TYPE_SELECT);
			setSelectBackground(nameSortButton, AppsSelectType.TYPE_SELECTED);
			AppNameComparator comparator;
			if (nameDescending){
				setSortIcon(sizeSortIcon, AppsSortType.TYPE_NULL);
				setSortIcon(dateSortIcon, AppsSortType.TYPE_NULL);
				setSortIcon(nameSortIcon, AppsSortType.TYPE_DEST);
				comparator=new AppNameComparator(true);
			}else{
				setSortIcon(sizeSortIcon, AppsSortType.TYPE_NULL);
				setSortIcon(dateSortIcon, AppsSortType.TYPE_NULL);
				setSortIcon(nameSortIcon, AppsSortType.TYPE_ASCE);
				comparator=new AppNameComparator(false);
			}
			Collections.sort(arrayList, comparator);
			setList(arrayList);
		}
	};
	
	/**
	 * Maps each sort state to its arrow drawable; any other value leaves the image unchanged.
	 */
	private void setSortIcon(ImageView image, AppsSortType sortType){
		switch (sortType){
			case TYPE_ASCE:
				image.setImageResource(R.drawable.top_sort_icon_ascending);
				break;
			case TYPE_DEST:
				image.setImageResource(R.drawable.top_sort_icon_descending);
				break;
			case TYPE_NULL:
				image.setImageResource(R.drawable.top_sort_icon_not);
				break;
			default:
				break;
		}

	}

	/**
	 * Any type other than the two handled leaves the background unchanged.
	 */
	private void setSelectBackground(LinearLayout button, AppsSelectType type){
		if (type==AppsSelectType.TYPE_SELECT)
			button.setBackgroundResource(R.drawable.top_sort_select);
		else if (type==AppsSelectType.TYPE_SELECTED)
			button.setBackgroundResource(R.drawable.top_sort_selected);
	}
	
	/**
	 * Stores the total as text at once; the posted runnable updates the header and resets every
	 * button and arrow to unselected, but leaves the direction flags and appList as they were, so
	 * the next click still flips from the previous direction.
	 */
	public void setAllInfo(long total) {
		totalSize=String.valueOf(total);
		post(new Runnable(){
				@Override
				public void run() {
					totalSizeText.setText(String.format(context.getResources().getString(R.string.uninstaller_total_size),totalSize));
					setSelectBackground(sizeSortButton, AppsSelectType.TYPE_SELECT);
					setSelectBackground(dateSortButton, AppsSelectType.TYPE_SELECT);
					setSelectBackground(nameSortButton, AppsSelectType.TYPE_SELECT);
					setSortIcon(sizeSortIcon, AppsSortType.TYPE_NULL);
					setSortIcon(dateSortIcon, AppsSortType.TYPE_NULL);
					setSortIcon(nameSortIcon, AppsSortType.TYPE_NULL);
				}
		});
	}
	
	/**
	 * The adapter gets the list and sort tag in the posted runnable with notifyDataSetChanged, so
	 * they change on the UI thread even when callers are not on it.
	 */
	public void setList(final List<AppInfo> data){
		// appList changes right away on the caller's thread, while the adapter changes later; the
		// runnable uses the data argument, but reads sortTag only when it runs, so a sort click in
		// between is the tag that gets applied.
		appList=data;
		post(new Runnable(){
				@Override
				public void run() {
					adapter.setApps(data);
					adapter.setSortTag(sortTag);
					adapter.notifyDataSetChanged();
				}
		});
	}
	
	/**
	 * Sizes reach the adapter on the UI thread with the redraw, after any list posted before.
	 */
	public void setSize(final HashMap<String,Long>sizeMap){
		post(new Runnable(){
				@Override
				public void run() {
					// The runnable passes the same map object the caller gave, at the time it
					// runs.
					adapter.updateSizes(sizeMap);
					adapter.notifyDataSetChanged();
				}
		});
	}
}
