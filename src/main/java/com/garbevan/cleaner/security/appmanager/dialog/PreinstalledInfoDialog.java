/*
 * Shows a titleless dialog for a preinstalled app, with its icon, name, size, package name and a
 * fixed system-type label, plus two buttons. One button only closes the dialog. The other opens
 * the system details page for the package through AppSettingsLauncher and then closes the dialog.
 * The enable type passed to the constructor decides whether that settings button is labelled
 * disable or enable.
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
import com.garbevan.cleaner.security.aisecurity.util.AppSettingsLauncher;
import com.garbevan.cleaner.security.aisecurity.util.ImageUtils;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.appmanager.struct.AppsEnableType;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;

public class PreinstalledInfoDialog extends Dialog{

    private Context      context  = null;
    private AppInfo      appInfo  = null;

    /**
     * The constructor always overwrites this default. A null type passed in makes the switch in
     * onCreate throw NullPointerException.
     */
    private AppsEnableType enableType = AppsEnableType.TYPE_DISABLE;

    public PreinstalledInfoDialog(Context context, AppInfo info, AppsEnableType type){
        super(context);
        this.context = context;
        this.appInfo = info;
        this.enableType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preinstalled_info);

        ImageView iconView     = findViewById(R.id.pi_icon);
        TextView  nameView     = findViewById(R.id.pi_name);
        TextView  sizeView     = findViewById(R.id.pi_size);
        TextView  versionView  = findViewById(R.id.pi_version);
        TextView  typeView     = findViewById(R.id.pi_type);

        LinearLayout okLayout = findViewById(R.id.pi_ok);
        LinearLayout settingLayout = findViewById(R.id.pi_setting);
        TextView enableStringView = findViewById(R.id.pi_enable_text);


        // The icon is rebuilt from stored bytes. Any exception thrown while converting or setting
        // it leaves the default image resource instead.
        try{
            iconView.setBackground(ImageUtils.byteArrayToDrawable(appInfo.getIconBytes()));
        }catch(Exception e){
            iconView.setImageResource(R.drawable.ic_apk_default);
        }

        nameView.setText(this.appInfo.getAppName());
        sizeView.setText(String.format(
                context.getResources().getString(R.string.am_info_size),
                SizeFormatter.makeSizeToString(this.appInfo.getSize())
        ));
        // The view looked up as pi_version is filled with the package pattern and the package
        // name.
        versionView.setText(String.format(
                context.getResources().getString(R.string.am_info_package),
                this.appInfo.getPackageName()
        ));
        // No format argument is used here: the type line is always the plain system label.
        typeView.setText(context.getResources().getString(R.string.am_info_type_system));


        okLayout.setOnClickListener(dismissListener);
        settingLayout.setOnClickListener(detailsListener);

        // Only the two listed types set the button text. Any other value leaves whatever text the
        // layout defines.
        switch(enableType){
            case TYPE_DISABLE:
                enableStringView.setText(context.getResources().getString(R.string.am_action_disable));
                break;

            case TYPE_ENABLE:
                enableStringView.setText(context.getResources().getString(R.string.am_action_enable));
                break;

            default:
                break;
        }

    }

    private View.OnClickListener dismissListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            dismiss();
        }
    };

    /**
     * Opens the app details screen for this package first and then closes the dialog.
     */
    private View.OnClickListener detailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppSettingsLauncher.showInstalledAppDetails(context,appInfo.getPackageName());
            dismiss();
        }
    };

}
