/*
 * Shows the ignore list read from RecordDatabase and lets the user take entries back out of it.
 * onCreate loads the list into items, keeps the inflater and attaches the anonymous adapter, which
 * binds each VirusScanResult to a recycled row. Tapping a row's remove button drops that entry
 * from items and clears its ignore mark in the database. If the entry's file still exists and no
 * record is stored for the package, it re-inserts the scan record, then refreshes the list.
 */
package com.garbevan.cleaner.security.scan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;

import java.io.File;
import java.util.List;

public class IgnorelistActivity extends BaseActivity {

    private ListView listView = null;
    private LayoutInflater inflater = null;

    /**
     * Filled once in onCreate from queryIgnored; the adapter reads this list and the remove
     * handler changes it, so it must be set before the adapter is attached.
     */
    private List<VirusScanResult> items = null;

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        // Caches a row's child views so recycled rows skip findViewById; the holder is stored as
        // the row view's tag.
        class IgnorelistItemHolder{
        	public ImageView icon;//图标
        	public TextView title;//名称
        	public ImageView removeButton;//移出应用包的白名单按钮
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_ignorelist_item, null);
                
                IgnorelistItemHolder holder = new IgnorelistItemHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.imageview_app_icon);
                holder.title = (TextView)convertView.findViewById(R.id.textview_app_title);
                holder.removeButton = (ImageView)convertView.findViewById(R.id.layout_remove_button);
                // The listener is created once per inflated row and reads the entry from the
                // button's tag at click time, so it follows whatever entry the recycled row shows
                // at that moment.
                holder.removeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						VirusScanResult scanResult = (VirusScanResult)view.getTag();
						if(scanResult != null){
							//将应用从列表中移除,即从白名单中移除应用
							items.remove(scanResult);
							
							//在数据库中记录应用已经从列表中移除，下次不再显示
							RecordDatabase.getInstance().recordAndIgnoreRecord.removeIgnore(scanResult.packageName);
							
							File file = new File(scanResult.filePath);
							// A record is restored only while the scanned file is still on disk
							// and the database has none for the package; an entry whose file is
							// gone simply leaves the list.
							if(file.exists()){
								//如果应用包没有在数据库中记录过，就重新记录扫描结果
								if(!RecordDatabase.getInstance().recordAndIgnoreRecord.existsRecord(scanResult.packageName)){
									RecordDatabase.getInstance().recordAndIgnoreRecord.insertRecord(scanResult);
								}
							}
							
							//更新列表
							adapter.notifyDataSetChanged();
						}
						
					}
				});
                
                convertView.setTag(holder);
            }
            
            // Setting the tag here on every bind keeps the remove button pointing at this
            // position's entry; a null entry leaves the row's views and tag as they were.
            VirusScanResult scanResult = items.get(position);
            if(scanResult != null){
        	    IgnorelistItemHolder holder = (IgnorelistItemHolder)convertView.getTag();
        	    holder.removeButton.setTag(scanResult);
        	    holder.icon.setBackground(scanResult.icon);
        	    holder.title.setText(scanResult.label);
            }
            
            return convertView;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_ignorelist);
        
        TextView titleTextView = (TextView)this.findViewById(R.id.textview_titlebar_title);
        titleTextView.setText(this.getResources().getString(R.string.menu_mask_whitelist));
        
        LinearLayout backButtonLayout = (LinearLayout)this.findViewById(R.id.layout_titlebar_back_button);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IgnorelistActivity.this.finish();
            }
        });

        // Must run before setAdapter, since getCount dereferences items as soon as the list view
        // asks for rows; inflater is likewise set before getView can run.
        this.items = RecordDatabase.getInstance().recordAndIgnoreRecord.queryIgnored();

        this.inflater = this.getLayoutInflater();
        this.listView = (ListView) this.findViewById(R.id.listview_ignorelist);
        this.listView.setAdapter(this.adapter);
    }

}
