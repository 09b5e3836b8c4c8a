/*
 * Lists installed apps so the user can mark them as games to boost. Each row shows an icon, a name
 * and a button whose image reflects the app's checked flag. Tapping the button flips the flag,
 * sets boost to "1" and writes that to the boost record table, updating the package's row if it
 * exists or inserting one otherwise, then redraws the list. Once an app is checked its button is
 * disabled, so from a row an app only goes from not added to added.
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
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.util.ImageUtils;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;

import java.util.List;

public class AddInstalledAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<AppInfo> apps;

    public AddInstalledAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    public int getCount() {
        // With no list set the adapter reports no rows, so the list never asks for a view.
        return this.apps != null ? this.apps.size() : 0;
    }

    public Object getItem(int position) {
        return this.apps.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = this.inflater
                .inflate(R.layout.game_single_installed_item, parent, false);

        ImageView icon = (ImageView) convertView
                .findViewById(R.id.game_installed_icon);
        TextView title = (TextView) convertView
                .findViewById(R.id.game_installed_title);

        final ImageView actionButton = (ImageView) convertView
                .findViewById(R.id.add_game_installed);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppInfo appInfo = AddInstalledAdapter.this.apps.get(position);
                // The flag is flipped, but the database write below stores "1" either way, so the
                // stored value does not follow the new flag.
                appInfo.setChecked(!appInfo.isChecked());
                appInfo.setBoost("1");

                // Checks for an existing record for this package first, choosing update over
                // insert.
                if (RecordDatabase.getInstance().boostRecord.exists(appInfo.getPackageName())) {
                    //存在，修改标识
                    RecordDatabase.getInstance().boostRecord.updateBoost(appInfo.getPackageName(), "1");
                } else {
                    RecordDatabase.getInstance().boostRecord.insertBoost(appInfo.getPackageName(), "1");
                }

                // Rebinds every row so this one picks up the added image and the disabled button.
                AddInstalledAdapter.this.notifyDataSetChanged();
            }
        });
        AppInfo appInfo = this.apps.get(position);
        if (appInfo != null) {
            try {
                Drawable drawable = ImageUtils
                        .byteArrayToDrawable(appInfo.getIconBytes());
                icon.setBackground(drawable);
            } catch (Exception ex) {
                icon.setBackgroundResource(R.drawable.icon_android);
            }

            title.setText(appInfo.getAppName());
            if (appInfo.isChecked()) {
                actionButton.setImageResource(R.drawable.game_added);
                // Once disabled, the button ignores further taps, so the flag cannot be flipped
                // back from this row.
                actionButton.setEnabled(false);
            } else {
                actionButton.setImageResource(R.drawable.game_not_add);
            }
        }

        return convertView;
    }
}
