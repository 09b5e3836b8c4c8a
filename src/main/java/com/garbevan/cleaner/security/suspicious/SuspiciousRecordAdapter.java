/*
 * Binds a list of SuspiciousRecord objects to list rows, each showing an icon and a text label
 * chosen by matching the record's name against four fixed strings. Rows are recycled through a
 * ViewHolder stored in the view's tag. The list is held by reference, so getCount and getView read
 * whatever the caller's list holds at the time of the call.
 */
package com.garbevan.cleaner.security.suspicious;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.scan.struct.SuspiciousRecord;

import java.util.ArrayList;

public class SuspiciousRecordAdapter extends BaseAdapter 
{
	private ArrayList<SuspiciousRecord> records = new ArrayList<SuspiciousRecord>();
	
	private LayoutInflater inflater = null;
	
	static class ViewHolder 
	{
        public ImageView icon;
        public TextView label;
    }
	
	public SuspiciousRecordAdapter(ArrayList<SuspiciousRecord> recordList, LayoutInflater inflater) 
	{
		records = recordList;
		this.inflater = inflater;
	}
	
	public int getCount() 
	{
		return records.size();
	}

	public Object getItem(int position) 
	{
		return records.get(position);
	}

	public long getItemId(int position) 
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * In getView, we use a cached View (convertView) and only inflate a new View when it is null. 
	*/
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null) 
		{
			// The holder keeps both child views, so later binds of this row skip findViewById.
			convertView = inflater.inflate(R.layout.suspicious_record_item, null);
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.suspicious_record_icon);
			holder.label = (TextView)convertView.findViewById(R.id.suspicious_record_text);
			convertView.setTag(holder);
		}
		
		SuspiciousRecord record = records.get(position);		
		// A null record skips binding, so the row keeps whatever its views already hold.
		if(record != null) 
		{
			ViewHolder holder = (ViewHolder)convertView.getTag();			
			// Defaults for a name that matches none of the four strings: the launcher icon and an
			// empty label.
			int icon = R.drawable.ic_launcher;
			String label = "";
			
			// The checks are separate ifs, but the names are distinct, so at most one of them sets
			// the row.
			if (record.name.equals("Clipboard Privacy"))
			{
				icon = R.drawable.clipboard;
				// Example: count 5 and path "a" give the label "5 a".
				label = String.format("%d %s", record.count, record.path);
			}
			
			if (record.name.equals("Browser History Privacy"))
			{
				label = String.format("%d %s", record.count, record.path);
				icon = R.drawable.history;
			}
			
			if (record.name.equals("Search History Privacy"))
			{
				label = String.format("%d %s", record.count, record.path);
				icon = R.drawable.history;
			}
			
			if (record.name.equals("Junk Files"))
			{
				// For junk files, count holds a byte count, so it is formatted as a size
				// instead of printed as a number.
				String junkSize = SizeFormatter.makeSizeToString(record.count);
				label = String.format("%s %s", junkSize, record.path);
				icon = R.drawable.trash_bin_in_bulk;
			}
			
			holder.icon.setImageResource(icon);
			holder.label.setText(label);
		}
		
		return convertView;
	}
	
}
