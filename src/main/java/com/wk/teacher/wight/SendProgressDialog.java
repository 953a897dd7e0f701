/*
 * Non-cancelable loading dialog whose prompt starts as a sending message and can be replaced from
 * a string resource. Its inner frame can be hidden or shown while the dialog stays up.
 */
package com.wk.teacher.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wk.teacher.R;

public class SendProgressDialog extends Dialog 
{

	View frame;
	TextView loadText;
	public SendProgressDialog(Context context) 
	{
		super(context, R.style.AlertDialogStyle);
	
		setContentView(R.layout.loading);
		setCancelable(false);
		loadText = (TextView)this.findViewById(R.id.loading_prompt_tv);
		frame = findViewById(R.id.customDialog_layout);
		// This is the default prompt; setText replaces it later.
		loadText.setText("正在发送,请稍后...");
	}
	
	public void setText(int resID)
	{
		// Takes a resource id rather than literal text, so the argument must name a string
		// resource.
		loadText.setText(resID);
	}
	
	/**
	 * 隐藏布局
	 */
	public void mySetGone() 
	{
		frame.setVisibility(View.GONE);
	}

	/**
	 * 显示布局
	 */
	public void mySetVisibility() 
	{
		frame.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示
	 */
	public void CustomizeShow() 
	{
		show();
	}
}
