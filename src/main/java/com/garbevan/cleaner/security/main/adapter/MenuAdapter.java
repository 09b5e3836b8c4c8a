/*
 * Feeds a ListView menu whose first row is a fixed header and whose other rows show a title and
 * icon from a MenuItem2 list. getView picks the header or the item layout by position. Item rows
 * are reused through a ViewHolder kept in the view's tag. The header row is reported as disabled
 * so it cannot be clicked.
 */
package com.garbevan.cleaner.security.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.menu.model.MenuItem2;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private final static int itemViewType = 0, headerViewType = 1;
    private LayoutInflater inflater = null;
    /**
     * Starts empty so getCount is 0 before setItems. setItems keeps the caller's list itself, so
     * rows are drawn from whatever that list holds at draw time.
     */
    private List<MenuItem2> items = new ArrayList<>();

    public MenuAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<MenuItem2> items) {
        this.items = items;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, which disables only the
        // header at position 0.
        return false;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Index 0 is always the header, so the list element at index 0 is counted by getCount but
        // never bound to a row.
        if (position == 0) return headerViewType;
        else return itemViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case headerViewType:
                convertView = inflater.inflate(R.layout.menu_header, parent, false);
                break;
            case itemViewType:
                ViewHolder viewHolder;
                // ListView only hands back a view of the same type, so a non-null convertView here
                // came from this branch and carries a ViewHolder tag.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.menu_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.title = convertView.findViewById(R.id.item_text);
                    viewHolder.icon = convertView.findViewById(R.id.item_icon);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                MenuItem2 item = items.get(position);
                if (item != null) {
                    viewHolder.title.setText(item.title);
                    viewHolder.icon.setBackgroundResource(item.iconId);
                }
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of type constants (header and item) so ListView keeps a separate
        // recycle pool for each.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    private static class ViewHolder {
        public TextView title;
        public ImageView icon;
    }
}
