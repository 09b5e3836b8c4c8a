/*
 * Lists installed apps, each with a check box and an info button. The checked state lives on each
 * AppInfo rather than in a separate list, and getSelectedPackages collects the package names of
 * the checked apps. sortTag decides the second line of a row: the install date plus size for
 * TYPE_DATE, and the size alone otherwise. Every row is inflated fresh, and each tap rebuilds the
 * list through notifyDataSetChanged.
 */
package com.garbevan.cleaner.security.appmanager.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.ImageUtils;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.appmanager.dialog.UninstallerInfoDialog;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.appmanager.struct.AppsSortTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UninstallerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Null until setApps is called. getCount treats null as empty, but getSelectedPackages,
     * updateSizes and getView need the list to be set.
     */
    private List<AppInfo> apps = null;
    private AppsSortTag sortTag = AppsSortTag.TYPE_SIZE;

    public UninstallerAdapter(Context cx) {
        this.context = cx;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * The context must be an Activity, because it is cast here. No dialog is shown while that
     * activity is finishing.
     */
    private void showInfoDialog(AppInfo app) {
        Dialog infoDialog = new UninstallerInfoDialog(context, app);
        if (!((Activity) context).isFinishing()) {
            infoDialog.show();
        }
    }

    /**
     * Package names come back in list order, and null entries are skipped.
     */
    public ArrayList<String> getSelectedPackages() {
        ArrayList<String> selectedPackages = new ArrayList<>();
        for (AppInfo info : apps) {
            if (info != null && info.isChecked()) {
                selectedPackages.add(info.getPackageName());
            }
        }
        return selectedPackages;
    }

    public void setSortTag(AppsSortTag tag) {
        this.sortTag = tag;
    }

    /**
     * Only apps whose package is a key in the map get a new size. Nothing is redrawn here.
     */
    public void updateSizes(HashMap<String, Long> sizeMap) {
        for (AppInfo app : this.apps) {
            if (sizeMap.containsKey(app.getPackageName())) {
                app.setSize(sizeMap.get(app.getPackageName()));
            }
        }
    }

    public void setApps(List<AppInfo> infoList) {
        this.apps = infoList;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The passed-in view is never reused, so each bind inflates a new row with new listeners.
        convertView = inflater.inflate(R.layout.layout_uninstaller_item, parent, false);

        View infoButton = convertView.findViewById(R.id.uninstaller_menu);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The item is looked up by position when the tap happens. If the list changes
                // before the tap, it gets whatever app now sits at that position.
                final AppInfo app = (AppInfo) getItem(position);
                showInfoDialog(app);
            }
        });
        ImageView iconImage = convertView.findViewById(R.id.uninstaller_icon);
        TextView nameText = convertView.findViewById(R.id.uninstaller_name);
        TextView sizeText = convertView.findViewById(R.id.uninstaller_size);
        ImageView checkImage = convertView.findViewById(R.id.check_button);
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final AppInfo app = (AppInfo) getItem(position);
                // Flipping the flag on the shared AppInfo is the whole selection change.
                // notifyDataSetChanged redraws the row so the icon follows the flag.
                app.setChecked(!app.isChecked()); //toggle status
                notifyDataSetChanged();
            }
        });

        final AppInfo info = (AppInfo) getItem(position);
        if (info != null) {
            try {
                iconImage.setBackground(ImageUtils.byteArrayToDrawable(info.getIconBytes()));
            } catch (Exception ex) {
                iconImage.setBackgroundResource(R.drawable.ic_launcher_default);
            }
            nameText.setText(info.getAppName());
            String txtSize;
            switch (this.sortTag) {
                // Shows the install date and the formatted size, separated by two spaces.
                case TYPE_DATE:
                    txtSize = String.format(
                            String.format("%s  %s",
                                    info.getInstallDate(), SizeFormatter.makeSizeToString(info.getSize())));
                    break;
                case TYPE_SIZE:
                // Every tag other than TYPE_DATE, including TYPE_SIZE, shows the size alone.
                default:
                    txtSize = SizeFormatter
                            .makeSizeToString(info.getSize());
                    break;
            }
            sizeText.setText(txtSize);
            checkImage.setImageResource(info.isChecked() ? R.drawable.ic_check_selected : R.drawable.ic_check_unselected);
        }

        return convertView;
    }
}
