/*
 * Shows a titleless details dialog for an installed app, with export, share and uninstall actions.
 * onCreate fills in the icon, name, size, version, package and install date, wires the three
 * listeners, and finally asks PackageManager for the app's sourceDir, which it keeps in apkPath.
 * Export copies that APK into the public Downloads folder and shows the destination in a toast.
 * Share hands the APK file to ShareUtil. Uninstall passes the package to AppManagerUtil. Each
 * action closes the dialog afterwards, and export and share only close it when apkPath is unknown.
 */
package com.garbevan.cleaner.security.appmanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.FileCopyUtil;
import com.garbevan.cleaner.security.aisecurity.util.ImageUtils;
import com.garbevan.cleaner.security.aisecurity.util.ShareUtil;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.appmanager.activity.AppManagerActivity;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.appmanager.util.AppManagerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UninstallerInfoDialog extends Dialog{

    private ImageView iconView     = null;
    private TextView  nameView     = null;
    private TextView  sizeView     = null;
    private TextView  versionView  = null;
    private TextView  packageView  = null;
    private TextView  dateView     = null;

    private LinearLayout exportLayout = null;
    private LinearLayout shareLayout = null;

    private ImageView uninstallButton = null;

    private Context context = null;

    private AppInfo appInfo = null;

    /**
     * Path of the installed APK, set only at the end of onCreate. It stays null when
     * PackageManager does not know the package, and then export and share skip their work.
     */
    private String apkPath = null;

    public UninstallerInfoDialog(Context context, AppInfo info){
        super(context);
        this.context = context;
        this.appInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_uninstaller_info);

        iconView     = findViewById(R.id.ui_icon);
        nameView     = findViewById(R.id.ui_name);
        sizeView     = findViewById(R.id.ui_size);
        versionView  = findViewById(R.id.ui_version);
        packageView  = findViewById(R.id.ui_package);
        dateView     = findViewById(R.id.ui_date);
        exportLayout = findViewById(R.id.ui_export);
        shareLayout = findViewById(R.id.ui_share);
        uninstallButton = findViewById(R.id.ui_uninstall);

        // Any exception thrown while building or setting the icon from the stored bytes falls back
        // to the default image.
        try{
            iconView.setBackground(ImageUtils.byteArrayToDrawable(appInfo.getIconBytes()));
        }catch(Exception e){
            iconView.setImageResource(R.drawable.ic_apk_default);
        }
        nameView.setText(appInfo.getAppName());
        sizeView.setText(String.format(
            context.getResources().getString(R.string.am_info_size),
            SizeFormatter.makeSizeToString(appInfo.getSize())
        ));
        versionView.setText(String.format(
            context.getResources().getString(R.string.am_info_version),
            appInfo.getVersionName()
        ));
        packageView.setText(String.format(
            context.getResources().getString(R.string.am_info_package),
            appInfo.getPackageName()
        ));
        // The install date goes into the pattern exactly as AppInfo returns it; no formatting is
        // applied here.
        dateView.setText(String.format(
            context.getResources().getString(R.string.am_info_install_date),
            appInfo.getInstallDate()
        ));

        exportLayout.setOnClickListener(exportListener);
        shareLayout.setOnClickListener(shareListener);
        uninstallButton.setOnClickListener(uninstallListener);

        // Runs after the listeners are set; flag 0 asks for no extra metadata. On
        // NameNotFoundException the stack trace is printed and apkPath stays null.
        try{
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(appInfo.getPackageName(), 0);
            apkPath = info.sourceDir;
        } catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
    }

    private View.OnClickListener exportListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            if(apkPath != null){
                String filename;
                // Package names longer than 128 characters are cut to their first 128 before .apk
                // is appended. For example, a 140-character name keeps characters 0 through 127.
                if(appInfo.getPackageName().length() > 128){
                    filename = appInfo.getPackageName().substring(0, 128);
                } else{
                    filename = appInfo.getPackageName();
                }

                // The copy runs inside the click handler, before the toast is posted. The context
                // must be an Activity, because it is cast in order to call runOnUiThread.
                FileCopyUtil.doCopyFile(
                    new File(apkPath),
                    new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + filename + ".apk")
                );
                ((Activity)context).runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        // The toast text rebuilds the same Downloads path used as the copy target,
                        // so the two expressions must change together.
                        Toast.makeText(
                            context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + filename + ".apk",
                            Toast.LENGTH_LONG
                        ).show();
                    }
                });
                // Sets a static flag on AppManagerActivity after each export that had an APK path.
                // This dialog only ever sets it to true.
                AppManagerActivity.isExport = true;
            }
            dismiss();
        }
    };

    private View.OnClickListener shareListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            if(apkPath != null){
                ShareUtil.systemShareFile(context, new File(apkPath));
            }
            dismiss();
        }
    };

    private View.OnClickListener uninstallListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // The uninstall helper takes a list, so the single package is wrapped in a one-element
            // list, and 99 is passed through as given.
            List<String> uninstallList = new ArrayList<>();
            uninstallList.add(appInfo.getPackageName());
            AppManagerUtil.uninstallApp(context, uninstallList, 99);
            dismiss();
        }
    };
}
