/*
 * Builds a settings list from a list of titles, where each row's kind is fixed by its position:
 * section header, toggle row or plain text row, each with its own layout and holder. Toggle rows
 * show on or off from stored preferences, which default to on. One of them is the clipboard
 * setting that the clipboard scanner reads. Rows whose title is in disabledItems cannot be
 * clicked.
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
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;

import java.util.ArrayList;

public class SectionedListAdapter extends BaseAdapter {
	/**
	 * The three type values must stay 0 to 2, because ListView needs every view type to be below
	 * getViewTypeCount.
	 */
	private int typeSwitch = 0;
	private int typeHeader = 1;
	private int typeText = 2;

	private LayoutInflater inflater = null;
	private Context context = null;

	private ArrayList<String> disabledItems = new ArrayList<String>();
	private ArrayList<String> titles = new ArrayList<String>();

	public SectionedListAdapter(Context mContext, ArrayList<String> disabledItems, ArrayList<String> titles) {
		this.context = mContext;
		this.disabledItems = disabledItems;
		this.titles = titles;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled about each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Matching is by title text, so two rows with the same title are enabled or disabled
		// together.
		return !disabledItems.contains(getItem(position));
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The titles must be ordered to fit this map: position 2, for example, falls through to a
		// text row, and every position past 12 is a text row.
		if ((position == 0) || (position == 3) || position == 5 || (position == 8) || (position == 12)) {
			return typeHeader;
		}
		else if ((position == 1) || (position == 4) || position == 9 || (position == 10) || position == 11) {
			return typeSwitch;
		}
		else {
			return typeText;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextHolder textHolder = null;
		TextHolder titleHolder = null;
		IconTextHolder iconTextHolder = null;
		int type = getItemViewType(position);

		if (convertView == null) {
			if (type == typeHeader) {
				convertView = inflater.inflate(R.layout.layout_setting_list_rensection_item, parent, false);
				titleHolder = new TextHolder();
				titleHolder.label = (TextView) convertView.findViewById(R.id.sectionHeader);
				convertView.setTag(titleHolder);

			}
			else if (type == typeSwitch) {
				convertView = inflater.inflate(R.layout.layout_setting_list_switch_item, parent, false);
				iconTextHolder = new IconTextHolder();
				iconTextHolder.label = (TextView) convertView.findViewById(R.id.setting_switch_label);
				iconTextHolder.icon = (ImageView) convertView.findViewById(R.id.setting_switch_icon);
				convertView.setTag(iconTextHolder);
			}
			else if (type == typeText) {
				convertView = inflater.inflate(R.layout.layout_setting_list_text_item, parent, false);
				textHolder = new TextHolder();
				textHolder.label = (TextView) convertView.findViewById(R.id.setting_text_label);
				convertView.setTag(textHolder);
			}
		}
		else {
			// ListView only hands back a convertView built for the same view type, so the tag
			// always matches the holder cast here.
			if (type == typeHeader) {
				titleHolder = (TextHolder) convertView.getTag();
			}
			else if (type == typeSwitch) {
				iconTextHolder = (IconTextHolder) convertView.getTag();
			}
			else if (type == typeText) {
				textHolder = (TextHolder) convertView.getTag();
			}
		}

		if (type == typeHeader) {
			titleHolder.label.setText(titles.get(position));
		}
		else if (type == typeSwitch) {
			iconTextHolder.label.setText(titles.get(position));

			// Each of the five toggle positions reads its own preference key with a default of
			// true, so a setting that was never saved shows as on.
			boolean switchOn = true;
			if (position == 1) {
				switchOn = AppHelper.getPreferences(context, "SETTING_REAL_TIME_PROTECTION", true);

			}
			if (position == 4) {
				switchOn = AppHelper.getPreferences(context, "SETTING_AUTO_CLEAN_SWITCH", true);
			}

			if (position == 9) {
				switchOn = AppHelper.getPreferences(context, "SETTING_BROWER_HISTORY", true);
			}

			if (position == 10) {
				switchOn = AppHelper.getPreferences(context, "SETTING_SEARCH_HISTORY", true);
			}

			if (position == 11) {
				switchOn = AppHelper.getPreferences(context, "SETTING_CLIPBOARD", true);
			}

			// If the layout has no icon view, the row shows only its label.
			if (iconTextHolder.icon != null) {
				iconTextHolder.icon.setBackgroundResource(switchOn ? R.drawable.toggle_btn_on : R.drawable.toggle_btn_off);
			}
		}
		else if (type == typeText) {
			textHolder.label.setText(titles.get(position));
		}

		return convertView;
	}

	static class TextHolder {
		public TextView label;
	}

	static class IconTextHolder {
		public ImageView icon;
		public TextView label;
	}

}
