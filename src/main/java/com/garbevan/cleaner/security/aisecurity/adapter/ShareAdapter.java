/*
 * Shows a list of AppInfoItem records in an AdapterView such as a GridView, inflating
 * item_share_select for each cell and putting the item's icon as the cell background and its label
 * as the text. Cells are recycled: the ViewHolder stored as the view's tag keeps the two child
 * views, so a reused cell skips the findViewById lookups.
 */
package com.garbevan.cleaner.security.aisecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.cleaner.security.aisecurity.struct.AppInfoItem;
import com.tdc.decodeadservice.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends BaseAdapter {

	private List<AppInfoItem> items = new ArrayList<AppInfoItem>();
	private LayoutInflater inflater = null;

	public ShareAdapter(Context cxt, List<AppInfoItem> list) {
		// The given list replaces the empty default, so it must not be null, because getCount
		// calls size on it.
		this.items = list;
		inflater = LayoutInflater.from(cxt);
	}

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
		// The position doubles as the stable id; no id field of AppInfoItem is used.
		return position;
	}

	static class ViewHolder {
		public ImageView icon;
		public TextView label;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		int layoutId = R.layout.item_share_select;

		if (convertView == null) {
			// attachToRoot is false because the AdapterView adds the returned cell itself; the
			// parent is still passed so the layout's root params apply.
			convertView = inflater.inflate(layoutId, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_to_share); 
			viewHolder.label = (TextView) convertView.findViewById(R.id.txt_to_share);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final AppInfoItem info = items.get(position);

		// A null entry leaves the cell's views as they were when the cell was recycled.
		if (info != null) {
			viewHolder.icon.setBackground(info.icon);

			viewHolder.label.setText(info.label);
		}

		return convertView;
	}
}
