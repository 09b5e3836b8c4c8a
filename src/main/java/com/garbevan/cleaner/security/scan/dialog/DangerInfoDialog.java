/*
 * A dialog without a title bar that shows one flagged entry's icon and name, four text labels and
 * a cancel button. Callers set the values through the setters before the dialog is first shown,
 * because onCreate copies them into the views only once, when it builds the content view. Tapping
 * the cancel view runs the optional listener and then dismisses the dialog.
 */
package com.garbevan.cleaner.security.scan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;

public class DangerInfoDialog extends Dialog {
    /**
     * These view references stay null until onCreate finds them in the inflated layout.
     */
    private ImageView iconView                      = null;
    private TextView virusNameView                  = null;
    private TextView nameLabelView                  = null;
    private TextView pathLabelView                  = null;
    private TextView sizeLabelView                  = null;
    private TextView timeLabelView                  = null;
    private TextView cancelView                     = null;

    /**
     * These values wait here until onCreate applies them. The labels default to English text and
     * the icon to null.
     */
    private Drawable icon                               = null;
    private String virusName                            = "";
    private String nameLabel                            = "Virus name:  ";
    private String pathLabel                            = "Path:  ";
    private String sizeLabel                            = "Size:  ";
    private String timeLabel                            = "Time:  ";
    private String cancelLabel                          = "Cancel";

    /**
     * This is optional. When it is null, a cancel tap only dismisses the dialog.
     */
    private DialogInterface.OnClickListener cancelListener   = null;

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(cancelListener != null){
                // The listener receives null in place of a dialog and the fixed value 1 as which,
                // so it cannot use either argument to tell where the call came from.
                cancelListener.onClick(null, 1);
            }
            // The dialog is dismissed after the callback, whether or not a listener is set.
            dismiss();
        }
    };

    public DangerInfoDialog(Context context) {
        super(context);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    /**
     * The label is read only in onCreate, while the listener is read at click time. A call made
     * after the dialog is shown changes the callback but not the button text.
     */
    public void setCancelListener(String cancelLabel, DialogInterface.OnClickListener listener) {
        this.cancelLabel = cancelLabel;
        this.cancelListener = listener;
    }

    public void setPathLabel(String pathLabel) {
        this.pathLabel = pathLabel;
    }

    public void setSizeLabel(String sizeLabel) {
        this.sizeLabel = sizeLabel;
    }

    public void setTimeLabel(String timeLabel) {
        this.timeLabel = timeLabel;
    }

    public void setNameLabel(String nameLabel) {
        this.nameLabel = nameLabel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is added, so this call comes
        // before setContentView; Android throws if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_dialog);

        // Each id must exist in info_dialog, because a missing one leaves its view null and the
        // matching call below throws.
        iconView        = (ImageView) findViewById(R.id.item_icon);
        virusNameView   = (TextView) findViewById(R.id.virus_name);
        nameLabelView   = (TextView) findViewById(R.id.virus_name_label);
        pathLabelView   = (TextView) findViewById(R.id.path_label);
        sizeLabelView   = (TextView) findViewById(R.id.size_label);
        timeLabelView   = (TextView) findViewById(R.id.time_label);
        cancelView      = (TextView) findViewById(R.id.btn_cancel);

        // The icon is set as the background, not the image, so it stretches to the view's bounds.
        // A null icon clears the background.
        iconView.setBackground(icon);
        virusNameView.setText(virusName);
        nameLabelView.setText(nameLabel);
        pathLabelView.setText(pathLabel);
        sizeLabelView.setText(sizeLabel);
        timeLabelView.setText(timeLabel);
        cancelView.setText(cancelLabel);

        cancelView.setOnClickListener(dismissClickListener);
    }
    
}
