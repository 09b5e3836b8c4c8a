/*
 * Shows a dialog about apps recorded with the black safe type in RecordDatabase. A single such
 * record shows its label, virus name and icon, and the action button uninstalls that package.
 * Several records show a count with a generic icon, and the action opens DangerActivity. With no
 * records the activity finishes during creation. A new intent runs the same lookup again to
 * refresh both the content and the action.
 */
package com.garbevan.cleaner.security.aisecurity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.scan.activity.DangerActivity;

import java.util.List;

public class VirusDialogActivity extends BaseActivity {
    /**
     * Set only in the single-record case, and read by uninstallListener to build the package URI.
     */
    private String packageName = null;

    private TextView nameText = null;
    private TextView descText = null;
    private TextView closeButton = null;
    private TextView actionButton = null;
    private ImageView iconView = null;

    private View.OnClickListener openDangerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(VirusDialogActivity.this, DangerActivity.class);
                // With SINGLE_TOP, a DangerActivity already at the top receives the intent instead
                // of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    };
    private View.OnClickListener uninstallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A package URI with ACTION_DELETE asks the system to uninstall that app. The dialog
            // finishes right after, so it does not stay behind the prompt.
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            startActivity(uninstallIntent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_virus_dialog);
        nameText = (TextView) findViewById(R.id.text_name);
        descText = (TextView) findViewById(R.id.text_desc);
        closeButton = (TextView) findViewById(R.id.text_close);
        actionButton = (TextView) findViewById(R.id.text_action);
        iconView = (ImageView) findViewById(R.id.icon_app);
        closeButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               VirusDialogActivity.this.finish();
                                           }
                                       }
        );

        if (!showVirusInfo(this.getIntent())) {
            VirusDialogActivity.this.finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showVirusInfo(intent);
    }

    /**
     * Returns false when there are no records, or when the single record is null or has no package
     * name. onCreate then finishes, but onNewIntent ignores the result and keeps the current
     * content.
     */
    private boolean showVirusInfo(Intent intent) {
        RecordDatabase database = RecordDatabase.getInstance();
        List<VirusScanResult> list = database.recordAndIgnoreRecord.queryBySafeType("black");
        if (list.size() <= 0) {
            return false;
        } else if (list.size() == 1) {
            VirusScanResult scanResult = list.get(0);
            if (scanResult == null) {
                return false;
            }
            String packageName = scanResult.packageName;
            // An empty name would give a package URI that points to no app, so such a record is
            // refused.
            if (packageName == null || packageName.equals("")) {
                return false;
            }

            nameText.setText(scanResult.label);
            descText.setVisibility(View.VISIBLE);
            descText.setText(scanResult.virusName);
            iconView.setBackground(scanResult.icon);
            this.packageName = scanResult.packageName;

            actionButton.setOnClickListener(uninstallListener);
            return true;
        } else {
            // Example: three records fill 3 into the multi-virus string. The description is hidden
            // and the generic push icon is shown.
            nameText.setText(String.format(getResources().getString(R.string.push_multiple_virus_text), list.size()));
            descText.setVisibility(View.GONE);
            iconView.setBackgroundResource(R.drawable.push_scan_icon);

            actionButton.setOnClickListener(openDangerListener);
            return true;
        }
    }
}
