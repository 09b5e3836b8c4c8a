package com.garbevan.cleaner.security.appmanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;

/**
 * Shows the details of one app passed in at construction. Views are bound in onCreate, and any tap
 * on the outer container closes it.
 */
public class ManagerInfoDialog extends Dialog{

    private ImageView iconView        = null;
    private TextView  nameView        = null;
    private TextView  sizeView        = null;
    private TextView  versionView     = null;
    private TextView  typeView        = null;
    private TextView  packageView     = null;
    private TextView  pathView        = null;

    private LinearLayout container = null;

    private Context context = null;

    private AppInfo appInfo = null;

    public ManagerInfoDialog(Context context, AppInfo info){
        super(context);
        this.context = context;
        this.appInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(2131492935);

        iconView     = findViewById(2131296329);
        nameView     = findViewById(2131296330);
        sizeView     = findViewById(2131296333);
        versionView  = findViewById(2131296335);
        typeView     = findViewById(2131296334);
        packageView  = findViewById(2131296332);
        pathView     = findViewById(2131296331);
        container    = findViewById(2131296328);

        // With no icon drawable a fixed image resource is shown; otherwise the drawable is set as
        // the background, not the image.
        if(appInfo.getIcon() == null){
            iconView.setImageResource(2131230910);
        } else{
            iconView.setBackground(appInfo.getIcon());
        }

        nameView.setText(appInfo.getAppName());
        sizeView.setText(String.format(
            context.getResources().getString(2131623992),
            SizeFormatter.makeSizeToString(appInfo.getSize())
        ));
        versionView.setText(String.format(
            context.getResources().getString(2131623994),
            appInfo.getVersionName()
        ));
        // Both branches share one format string and differ only in the label filled in, chosen by
        // isInstalled.
        if(appInfo.isInstalled()){
            typeView.setText(String.format(
                context.getResources().getString(2131623993),
                context.getResources().getString(2131623983)
            ));
        } else{
            typeView.setText(String.format(
                context.getResources().getString(2131623993),
                context.getResources().getString(2131623984)
            ));
        }
        packageView.setText(String.format(
            context.getResources().getString(2131623988),
            appInfo.getPackageName()
        ));
        pathView.setText(String.format(
            context.getResources().getString(2131623991),
            appInfo.getFilePath()
        ));

        container.setOnClickListener(dismissListener);
    }

    /**
     * Assigned when the dialog is constructed, so it already exists when onCreate attaches it.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            dismiss();
        }
    };
}
