/*
 * Supplies ListView rows that each show a FlaggedName's name and, when it is flagged, a flag
 * image. Each row is recycled through a ViewHolder kept in the view's tag.
 */
package com.garbevan.cleaner.security.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.scanmodel.FlaggedName;

import java.util.ArrayList;
import java.util.List;

public class FlaggedListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<FlaggedName> items = new ArrayList<FlaggedName>();

	public FlaggedListAdapter(Context mContext, List<FlaggedName> items) {
		// The list is kept as given, not copied, so changes to it show once the adapter is
		// notified.
		this.items = items;
		inflater = LayoutInflater.from(mContext);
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
		// Ids are just positions, so they do not stay with an item when it moves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_flagged_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.label = (TextView) convertView.findViewById(R.id.pageTitle);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.pageIcon);
			// Keeping the holder in the tag lets a recycled view skip the findViewById lookups.
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.label.setText(items.get(position).name);

		if (items.get(position).flagged) {
			viewHolder.icon.setBackgroundResource(R.drawable.icon_root_flag);
		}
		else {
			// A recycled row may still carry the flag from its last item, so unflagged rows clear
			// it with resource 0.
			viewHolder.icon.setBackgroundResource(0);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView label;

		public ImageView icon;
	}

}
