/*
 * Shows a title, message and two-button dialog using the fixed fragment_dialog layout and fixed
 * view ids. Texts and listeners sit in fields with defaults and are written into the views only in
 * onCreate, so the setters must be called before the dialog is first shown. Each button click
 * forwards to its DialogInterface listener, if set, and then always dismisses.
 */
package com.garbevan.cleaner.security.aisecurity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tdc.decodeadservice.R;

/**
 * 自定义公共弹出框
 */
public class CustomDialog extends Dialog {

	private TextView titleView = null;
	private TextView messageView = null;
	private TextView positiveView = null;
	private TextView negativeView = null;
	
	/**
	 * Defaults stay in effect for any setter that is not called before onCreate.
	 */
	private String title = "Hint";									// 对话框标题
	private String message = "";									// 对话框展示的消息
	private String positiveText = "OK";								// 默认按钮信息
	private String negativeText = "Cancel";							// 否定按钮信息
	
	private DialogInterface.OnClickListener positiveListener = null;			 // 默认点击事件监听
	private DialogInterface.OnClickListener negativeListener = null;			 // 否定点击事件监听

	public CustomDialog(Context context) {
		super(context);
	}
	
	// 设置对话框信息
	public void setMessage(String message){
		this.message = message;
	}
	
	// 设置否定按钮事件监听
	public void setNegativeButton(String negativeText, DialogInterface.OnClickListener negativeListener){
		this.negativeText = negativeText;
		this.negativeListener = negativeListener;
	}
	
	// 设置对话框标题
	public void setTitleText(String title){
		this.title = title;
	}
	
	// 设置默认按钮事件监听
	public void setPositiveButton(String positiveText, DialogInterface.OnClickListener positiveListener){
		this.positiveText = positiveText;
		this.positiveListener = positiveListener;
	}
	
	// 点击默认事件监听
	private View.OnClickListener positiveClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The listener gets a null dialog and which = 0 for the positive button.
			if(positiveListener != null)
				positiveListener.onClick(null, 0);
			
			dismiss();
		}
	};
	
	// 否定按钮点击事件监听
	private View.OnClickListener negativeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// which = 1 marks the negative button; dismiss runs whether or not a listener exists.
			if(negativeListener != null)
				negativeListener.onClick(null, 1);
			
			dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so the order matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dialog);
		titleView = (TextView) findViewById(R.id.titiltText);
		messageView = (TextView) findViewById(R.id.logoutText);
		// All four ids are looked up without checks, so each must exist in fragment_dialog as a
		// TextView.
		positiveView = (TextView) findViewById(R.id.ok_btn);
		negativeView = (TextView) findViewById(R.id.cancel_btn);
		
		positiveView.setOnClickListener(positiveClickListener);	
		negativeView.setOnClickListener(negativeClickListener);
		
		titleView.setText(title);
		messageView.setText(message);
		positiveView.setText(positiveText);
		negativeView.setText(negativeText);
	}
}
