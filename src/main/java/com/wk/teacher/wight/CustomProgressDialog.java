/*
 * Non-cancelable loading dialog built from the shared loading layout. Callers can hide or show its
 * inner frame without dismissing the dialog, and can show the dialog through a named wrapper.
 */
package com.wk.teacher.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.wk.teacher.R;

public class CustomProgressDialog extends Dialog 
{
	 /**
	  * Root of the loading layout. The visibility methods act only on this view, so the dialog
	  * window itself stays shown.
	  */
	 View frame;

	public CustomProgressDialog(Context context) 
	{
		super(context, R.style.AlertDialogStyle);
	
		setContentView(R.layout.loading);
		/* 控制不可取消 */
		setCancelable(false);
		/* 得到控制的view */
		frame = findViewById(R.id.customDialog_layout);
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
