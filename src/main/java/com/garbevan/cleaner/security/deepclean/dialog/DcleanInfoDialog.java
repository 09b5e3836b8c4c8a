/*
 * Shows details of one item in a dialog without a title: an icon, a name, path, size and time
 * texts, and a cancel button. The setters only store values in fields. onCreate, which runs when
 * the dialog is first created, copies those values into the views, so they must be set before the
 * dialog is shown; later setter calls do not update it. Pressing cancel calls the optional
 * listener and then dismisses the dialog.
 */
package com.garbevan.cleaner.security.deepclean.dialog;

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

public class DcleanInfoDialog extends Dialog{


	private ImageView iconView = null;
	private TextView nameView = null;
	private TextView pathView = null;
	private TextView sizeView = null;
	private TextView timeView = null;
	private TextView cancelView = null;
		
	private Drawable icon = null;
	private String name = "";
	/**
	 * These default texts are shown when the matching setter is not called; each setter replaces
	 * the whole text.
	 */
	private String pathLabel = "Path:  ";
	private String sizeLabel = "Size:  ";
	private String timeLabel = "Time:  ";
	private String cancelLabel = "Cancel";
	private DialogInterface.OnClickListener cancelListener = null;

	
	private android.view.View.OnClickListener cancelClickListener = new android.view.View.OnClickListener() {
				
		@Override
		public void onClick(View arg0) {
			if (cancelListener != null) {
				// The listener receives a null dialog and which = 1, not this dialog.
				cancelListener.onClick(null, 1);
			}
			dismiss();
		}
	};
	
	public DcleanInfoDialog(Context context) {
		super(context);

	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the button text and the callback together; with a null listener the click only
	 * dismisses.
	 */
	public void setCancelListener(String cancelLabel, DialogInterface.OnClickListener cancelListener) {
		this.cancelLabel = cancelLabel;
		this.cancelListener = cancelListener;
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


	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_detail_info);

        iconView = (ImageView)findViewById(R.id.ii_icon);
        nameView = (TextView)findViewById(R.id.tv_info_name);
        pathView = (TextView)findViewById(R.id.tv_info_dir);
        sizeView = (TextView)findViewById(R.id.tv_info_size);
        timeView = (TextView)findViewById(R.id.tv_info_time);
        cancelView = (TextView)findViewById(R.id.tv_cancel);
		
        iconView.setBackground(icon);
        nameView.setText(name);
        pathView.setText(pathLabel);
        sizeView.setText(sizeLabel);
        timeView.setText(timeLabel);
        cancelView.setText(cancelLabel);
        cancelView.setOnClickListener(cancelClickListener);
    
    }

}
