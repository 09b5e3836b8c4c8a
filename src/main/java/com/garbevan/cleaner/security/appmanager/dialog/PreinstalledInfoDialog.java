package com.garbevan.cleaner.security.appmanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.aisecurity.util.AppSettingsLauncher;
import com.garbevan.cleaner.security.aisecurity.util.ImageUtils;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.appmanager.struct.AppsEnableType;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;

/**
 * Details dialog for an app. One button opens the system settings page for the app, and one label
 * depends on the enable type given at construction.
 */
public class PreinstalledInfoDialog extends Dialog{

    private Context      context  = null;
    private AppInfo      appInfo  = null;

    /**
     * The constructor always overwrites this default. The type must not be null, since switching
     * on a null enum throws NullPointerException in onCreate.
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
        setContentView(2131492936);

        ImageView iconView     = findViewById(2131296338);
        TextView  nameView     = findViewById(2131296339);
        TextView  sizeView     = findViewById(2131296343);
        TextView  versionView  = findViewById(2131296342);
        TextView  typeView     = findViewById(2131296337);

        LinearLayout ok_layout = findViewById(2131296336);
        LinearLayout setting_layout = findViewById(2131296340);
        TextView enableStringView = findViewById(2131296341);


        // Any exception while turning the stored icon bytes into a drawable falls back to the
        // fixed image resource.
        try{
            iconView.setBackground(ImageUtils.byteArrayToDrawable(appInfo.getIconBytes()));
        }catch(Exception e){
            iconView.setImageResource(2131230910);
        }

        nameView.setText(this.appInfo.getAppName());
        sizeView.setText(String.format(
                context.getResources().getString(2131623992),
                SizeFormatter.makeSizeToString(this.appInfo.getSize())
        ));
        versionView.setText(String.format(
                context.getResources().getString(2131623988),
                this.appInfo.getPackageName()
        ));
        typeView.setText(context.getResources().getString(2131623990));


        ok_layout.setOnClickListener(dismissListener);
        setting_layout.setOnClickListener(detailsListener);

        // Only the two known types set the label; any other value leaves the text from the layout.
        switch(enableType){
            case TYPE_DISABLE:
                enableStringView.setText(context.getResources().getString(2131623995));
                break;

            case TYPE_ENABLE:
                enableStringView.setText(context.getResources().getString(2131623996));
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

    private View.OnClickListener detailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens settings with the context from construction, then closes this dialog.
            AppSettingsLauncher.showInstalledAppDetails(context,appInfo.getPackageName());
            dismiss();
        }
    };

}
