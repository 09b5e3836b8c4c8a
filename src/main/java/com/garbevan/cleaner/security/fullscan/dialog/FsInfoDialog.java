/*
 * Shows the details of one ThreatInfo and offers actions chosen by its risk level: trust or
 * uninstall for level 1, delete file for levels 2 and 3, and ignore for level 4. Each action
 * performs its side effect, reports to the FullScanAdapterProxy, and then dismisses the dialog.
 * notifyRecord drops the entry from the list at once, while uninstall only queues it through
 * notifyDelete, because the system uninstaller runs as a separate screen.
 */
package com.garbevan.cleaner.security.fullscan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.cleaner.R;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.fullscan.activity.FullScanActivity;
import com.garbevan.cleaner.security.fullscan.adapter.FullScanAdapterProxy;
import com.garbevan.cleaner.security.scan.FileScanner;
import com.garbevan.cleaner.security.threatinfo.ThreatInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FsInfoDialog extends Dialog {
    private Context context;
    private ImageView iconView = null;
    private TextView nameView = null;
    private TextView pathView = null;
    private TextView summaryView = null;
    private TextView dateView = null;

    private TextView primaryButton = null;
    private TextView secondaryButton = null;

    private ThreatInfo item = null;

    private FullScanAdapterProxy adapterProxy;

    /**
     * Stores the entry in the ignore records as a VirusScanResult; failures are only printed, and
     * the entry is dropped from the list either way.
     */
    private View.OnClickListener trustListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (item != null) {
                    RecordDatabase.getInstance().recordAndIgnoreRecord.addIgnore(toScanResult(item));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapterProxy.notifyRecord(item);
            dismiss();
        }
    };

    private View.OnClickListener uninstallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts the system uninstall screen for the package, with request code 1, on the
            // hosting FullScanActivity, so the context must be one.
            Uri packageUri = Uri.parse("package:" + item.packageName);
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(packageUri);
            ((FullScanActivity) context).startActivityForResult(intent, 1);
            // The entry is queued rather than removed, because startActivityForResult returns
            // before the uninstall screen has finished.
            adapterProxy.notifyDelete(item);
            dismiss();
        }
    };


    private View.OnClickListener deleteFileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletes the file at the entry's path, then drops the entry from the list.
            FileScanner.deleteFile(context, item.filePath);
            adapterProxy.notifyRecord(item);
            dismiss();
        }
    };

    private View.OnClickListener ignoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves a true flag keyed by the file path, then drops the entry from the list.
            AppHelper.setPreferences(context, item.filePath, true);
            adapterProxy.notifyRecord(item);
            dismiss();
        }
    };

    /**
     * The views are looked up in onCreate, so they stay null until the dialog is first shown.
     */
    public FsInfoDialog(Context context, ThreatInfo item, FullScanAdapterProxy adapterProxy) {
        super(context);
        this.item = item;
        this.context = context;
        this.adapterProxy = adapterProxy;
    }

    /**
     * Copies the identifying fields, the icon and the icon bytes into the record type that the
     * ignore store accepts.
     */
    private VirusScanResult toScanResult(ThreatInfo ti) {
        VirusScanResult vScanResult = new VirusScanResult();
        vScanResult.label = ti.label;
        vScanResult.filePath = ti.filePath;
        vScanResult.packageName = ti.packageName;
        vScanResult.md5 = ti.md5;
        vScanResult.dexSha1 = ti.dexSha1;
        vScanResult.certificate = ti.certificate;
        vScanResult.virusName = ti.virusName;
        vScanResult.icon = ti.img;
        vScanResult.data = ti.iconBytes;
        vScanResult.safeType = ti.safeType;
        return vScanResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is removed before any content is set, because Window features must be
        // requested before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fs_info_dialog);

        iconView = (ImageView) this.findViewById(R.id.fs_info_dialog_iv);
        nameView = (TextView) this.findViewById(R.id.fs_info_dialog_tv);
        pathView = (TextView) this.findViewById(R.id.fs_info_dialog_path_tv);
        summaryView = (TextView) this.findViewById(R.id.tv_fs_summary);
        dateView = (TextView) findViewById(R.id.tv_fs_date);

        primaryButton = (TextView) this.findViewById(R.id.fs_info_dialog_bt1);
        secondaryButton = (TextView) this.findViewById(R.id.fs_info_dialog_bt2);

        // Falls back to a default icon when the entry has none.
        if (item.img != null) {
            iconView.setImageDrawable(item.img);
        } else
            iconView.setImageResource(R.drawable.fullscan_default_icon);
        summaryView.setText(context.getResources().getString(R.string.label_virus) + "  " + item.virusName);
        nameView.setText(item.label);
        pathView.setText(context.getString(R.string.path_file) + "  " + item.filePath);

        // Level 2 shows the package name in place of the label; level 4 also hides the path and
        // date views and returns early, so only the other levels reach the date code below.
        switch (item.riskLevel) {
            case 1:
                primaryButton.setText(context.getString(R.string.button_trust));
                primaryButton.setOnClickListener(trustListener);
                secondaryButton.setText(context.getString(R.string.button_uninstall));
                secondaryButton.setOnClickListener(uninstallListener);
                break;
            case 2:
                nameView.setText(item.packageName);
                primaryButton.setText(context.getString(R.string.action_delete));
                primaryButton.setOnClickListener(deleteFileListener);
                secondaryButton.setVisibility(View.GONE);
                break;
            case 3:
                primaryButton.setText(context.getString(R.string.action_delete));
                primaryButton.setOnClickListener(deleteFileListener);
                secondaryButton.setVisibility(View.GONE);
                break;
            case 4:
                pathView.setVisibility(View.GONE);
                summaryView.setText(item.virusName);
                primaryButton.setText(context.getString(R.string.action_ingore));
                primaryButton.setOnClickListener(ignoreListener);
                secondaryButton.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
                return;
        }
        // The date is the file's last-modified time; File.lastModified returns 0 for a missing
        // file, which formats as the epoch start in the device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        File file = new File(item.filePath);
        String dt = sdf.format(file.lastModified());
        if (dt == null) {
            dt = sdf.format(new Date());
        }
        dateView.setText(context.getResources().getString(R.string.actived_date) + "  " + dt);

    }
}
