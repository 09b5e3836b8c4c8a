/*
 * Shows the user's games as a list that ends in one add tile. getCount reports one more than the
 * list size, and getView treats the position equal to the size as that tile, giving it the add
 * icon and the add prompt. Earlier positions show the game's icon and name. Rows are inflated
 * fresh on every call.
 */
package com.garbevan.cleaner.security.gameboost.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.ImageUtils;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;

import java.util.List;

public class MyGameAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context = null;
    private List<AppInfo> apps;

    public MyGameAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    public int getCount() {
        // For example, 2 games give 3 rows: positions 0 and 1 are games and position 2 is the
        // tile. With no list set there are 0 rows.
        return this.apps != null ? this.apps.size() + 1 : 0;
    }

    public Object getItem(int position) {
        return position < this.apps.size() ? this.apps.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = this.inflater.inflate(R.layout.mygame_item, parent, false);

        ImageView icon = (ImageView) convertView.findViewById(R.id.mygame_icon);
        TextView title = (TextView) convertView.findViewById(R.id.mygame_title);

        String titleStr = "";
        if (position == apps.size()) {
            icon.setImageResource(R.drawable.icon_add_game);
            titleStr = context.getResources().getString(R.string.games_click_to_add);
        } else {
            AppInfo appInfo = apps.get(position);
            if (appInfo != null) {
                try {
                    Drawable drawable = ImageUtils
                            .byteArrayToDrawable(appInfo.getIconBytes());
                    // If decoding the icon bytes throws, the generic Android icon is used instead.
                    icon.setBackground(drawable);
                } catch (Exception ex) {
                    icon.setBackgroundResource(R.drawable.icon_android);
                }
                titleStr = appInfo.getAppName();
            } else {
                // A null game returns the row before its title is set, so the title keeps whatever
                // the layout holds.
                return convertView;
            }
        }

        title.setText(titleStr);

        return convertView;
    }
}
