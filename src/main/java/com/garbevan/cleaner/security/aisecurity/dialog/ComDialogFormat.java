/*
 * Builds a title, message and two-button dialog whose layout and child view ids come from the
 * caller at runtime. Texts and listeners live in fields with defaults and are copied into the
 * views only in onCreate, so setViewIds and the setters must be called before the dialog is first
 * shown. Each button click calls the matching DialogInterface listener, if one is set, and then
 * always dismisses.
 */
package com.garbevan.cleaner.security.aisecurity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 自定义公共弹出框
 * */
public class ComDialogFormat extends Dialog {


	/**
	 * Zero in any id field means that view is not used; onCreate checks this for the four child
	 * ids but not for the layout.
	 */
	private int layoutId = 0;
	private int titleId = 0;
	private int messageId = 0;
	private int positiveButtonId = 0;
	private int negativeButtonId = 0;
	
	private TextView titleView = null;
	private TextView messageView = null;
	private TextView positiveView = null;
	private TextView negativeView = null;
	

	private String title = "Hint";					// 对话框标题
	private String message = "";					// 对话框展示的消息
	private String positiveText = "OK";				// 默认按钮信息
	private String negativeText = "Cancel";			// 否定按钮信息
	
	private DialogInterface.OnClickListener positiveListener = null;			 // 默认点击事件监听
	private DialogInterface.OnClickListener negativeListener = null;			 // 否定点击事件监听
	
	public ComDialogFormat(Context context) {
		super(context);
	}
	
	/**
	 * Passing 0 for a child id makes onCreate skip that view, so its text and click handler are
	 * never set.
	 */
	public void setViewIds(int layoutId, int titleId, int messageId, int positiveButtonId, int negativeButtonId){
		this.layoutId = layoutId;
		this.titleId = titleId;
		this.messageId = messageId;
		this.positiveButtonId = positiveButtonId;
		this.negativeButtonId = negativeButtonId;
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
			// The listener gets a null dialog and which = 0, which lets a shared listener tell
			// this button apart from the negative one.
			if(positiveListener != null)
				positiveListener.onClick(null, 0);
			
			dismiss();
		}
	};
	
	// 否定按钮点击事件监听
	private View.OnClickListener negativeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// which = 1 marks the negative button; dismiss runs even when no listener was set.
			if(negativeListener != null)
				negativeListener.onClick(null, 1);
			
			dismiss();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		
		setContentView(layoutId);
		
		 if (titleId != 0){
			 // The id must name a TextView inside the layout just set, or the cast fails or
			 // setText hits null.
			 titleView = (TextView) findViewById(titleId);
			 titleView.setText(title);
		}
		
		if (messageId != 0){
			messageView = (TextView) findViewById(messageId);
			messageView.setText(message);
		}
		
		if (positiveButtonId != 0){
			positiveView = (TextView) findViewById(positiveButtonId);
			positiveView.setOnClickListener(positiveClickListener);	
			positiveView.setText(positiveText);
		}
		
		if (negativeButtonId != 0){
			negativeView = (TextView) findViewById(negativeButtonId);
			negativeView.setOnClickListener(negativeClickListener);
			negativeView.setText(negativeText);
		}
		
	}
}
