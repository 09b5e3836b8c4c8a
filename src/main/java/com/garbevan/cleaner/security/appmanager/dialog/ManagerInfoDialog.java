/*
 * Shows a titleless dialog with one app's details taken from the AppInfo given at construction:
 * icon, name, formatted size, version, installed status, package name and file path. The
 * constructor only stores the context and the record. onCreate inflates the layout, looks up each
 * view and fills it. A tap anywhere on the container closes the dialog.
 */
package com.garbevan.cleaner.security.appmanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;

public class ManagerInfoDialog extends Dialog{

    private ImageView iconView        = null;
    private TextView  nameView        = null;
    private TextView  sizeView        = null;
    private TextView  versionView     = null;
    private TextView  typeView        = null;
    private TextView  packageView     = null;
    private TextView  pathView        = null;

    private LinearLayout container = null;

    /**
     * Kept for resource lookups; every detail line is built from a format pattern read through it.
     */
    private Context context = null;

    private AppInfo appInfo = null;

    public ManagerInfoDialog(Context context, AppInfo info){
        super(context);
        this.context = context;
        this.appInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_manager_info);

        iconView     = findViewById(R.id.mi_icon);
        nameView     = findViewById(R.id.mi_name);
        sizeView     = findViewById(R.id.mi_size);
        versionView  = findViewById(R.id.mi_version);
        typeView     = findViewById(R.id.mi_type);
        packageView  = findViewById(R.id.mi_package);
        pathView     = findViewById(R.id.mi_path);
        container    = findViewById(R.id.mi_container);

        // A null icon falls back to the bundled default image; a non-null one is set as the view's
        // background rather than its image source.
        if(appInfo.getIcon() == null){
            iconView.setImageResource(R.drawable.ic_apk_default);
        } else{
            iconView.setBackground(appInfo.getIcon());
        }

        nameView.setText(appInfo.getAppName());
        // Each detail line uses a string resource as a format pattern with one argument. The size
        // first goes through SizeFormatter, so the raw size value is never shown directly.
        sizeView.setText(String.format(
            context.getResources().getString(R.string.am_info_size),
            SizeFormatter.makeSizeToString(appInfo.getSize())
        ));
        versionView.setText(String.format(
            context.getResources().getString(R.string.am_info_version),
            appInfo.getVersionName()
        ));
        // Both branches use the same status pattern, and isInstalled picks whether the installed
        // or not-installed label fills it.
        if(appInfo.isInstalled()){
            typeView.setText(String.format(
                context.getResources().getString(R.string.am_info_status),
                context.getResources().getString(R.string.am_status_installed)
            ));
        } else{
            typeView.setText(String.format(
                context.getResources().getString(R.string.am_info_status),
                context.getResources().getString(R.string.am_status_not_installed)
            ));
        }
        packageView.setText(String.format(
            context.getResources().getString(R.string.am_info_package),
            appInfo.getPackageName()
        ));
        pathView.setText(String.format(
            context.getResources().getString(R.string.am_info_path),
            appInfo.getFilePath()
        ));

        // dismissListener is a field initializer, so it is already assigned by the time onCreate
        // runs and this tap handler can close the dialog.
        container.setOnClickListener(dismissListener);
    }

    private View.OnClickListener dismissListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            dismiss();
        }
    };
}
