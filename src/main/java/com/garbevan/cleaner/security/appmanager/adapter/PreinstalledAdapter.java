/*
 * Shows a flat list of apps, each row with an icon decoded from stored bytes, the name, the size
 * and a status label. The label text depends on enableType, and tapping it opens the system
 * app-details screen for that package. Rows are recycled through a view holder. Callers set the
 * apps and the enable type and then call notifyDataSetChanged themselves, since none of the
 * setters do so.
 */
package com.garbevan.cleaner.security.appmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AppSettingsLauncher;
import com.garbevan.cleaner.security.aisecurity.util.ImageUtils;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.appmanager.struct.AppsEnableType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * pre-installed app list adapter
 */
public class PreinstalledAdapter extends BaseAdapter {

    private Context context;
    private List<AppInfo> apps = new ArrayList<>();
    /**
     * The default TYPE_DISABLE makes every row show the uninstall label.
     */
    private AppsEnableType enableType = AppsEnableType.TYPE_DISABLE;
    private LayoutInflater inflater;

    public PreinstalledAdapter(Context cx) {
        this.context = cx;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setEnableType(AppsEnableType type) {
        this.enableType = type;
    }

    public void setApps(List<AppInfo> apps) {
        // Stores the caller's list as is. getCount tolerates null, but getView and updateSizes
        // expect a list.
        this.apps = apps;
    }

    /**
     * Overwrites the size only for packages found in the map; all other apps keep their old size.
     * For example, a map holding just one package name updates that single app. No redraw happens
     * here, so the caller must notify the adapter.
     */
    public void updateSizes(Map<String, Long> sizeMap) {
        for (AppInfo app : this.apps) {
            if (sizeMap.containsKey(app.getPackageName())) {
                app.setSize(sizeMap.get(app.getPackageName()));
            }
        }
    }

    @Override
    public int getCount() {
        return apps != null ? apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PreinstalledViewHolder holder = null;

        // Views are inflated and looked up once per row, then reused through the tag on later
        // binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_preinstalled_item, parent, false);

            holder = new PreinstalledViewHolder();
            holder.icon = convertView.findViewById(R.id.app_icon);
            holder.nameText = convertView.findViewById(R.id.app_name);
            holder.sizeText = convertView.findViewById(R.id.app_size);
            holder.statusText = convertView.findViewById(R.id.app_status);

            convertView.setTag(holder);
        } else {
            holder = (PreinstalledViewHolder) convertView.getTag();
        }

        final AppInfo info = this.apps.get(position);
        if (info != null) {
            // Any exception while decoding the icon bytes falls back to the default launcher
            // image.
            try {
                holder.icon.setBackground(ImageUtils.byteArrayToDrawable(info.getIconBytes()));
            } catch (Exception ex) {
                holder.icon.setBackgroundResource(R.drawable.ic_launcher_default);
            }
            holder.nameText.setText(info.getAppName());
            holder.sizeText.setText(SizeFormatter.makeSizeToString(info.getSize()));

            // Any type other than the two handled leaves the label text as it is.
            switch (this.enableType) {
                case TYPE_DISABLE:
                    holder.statusText.setText(context.getResources().getString(R.string.tip_uninstall));
                    break;
                case TYPE_ENABLE:
                    holder.statusText.setText(context.getResources().getString(R.string.tip_enable));
                    break;
                default:
                    break;
            }

            // The listener is set again on every bind so a recycled row opens the details for its
            // current app.
            holder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AppSettingsLauncher.showInstalledAppDetails(context, info.getPackageName());
                }
            });
        }
        return convertView;
    }

    /**
     * Caches a row's child views so they are not looked up again on recycle.
     */
    static class PreinstalledViewHolder {
        ImageView icon;
        TextView nameText;
        TextView sizeText;
        TextView statusText;
    }
}
