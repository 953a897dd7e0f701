/*
 * Builds a two-button message dialog from a fixed layout. The dialog is sized to a configured
 * width and wraps its content height. The constructor binds the title, message, both buttons and
 * two divider views, so every setter depends on it having run. Each button setter makes its own
 * button visible. It shows the second divider only when the other button is already visible, so
 * the divider appears once both buttons are set, whichever is set first. Hiding the title also
 * hides the first divider.
 */
package com.wk.teacher.wight;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.wk.teacher.R;
import com.wk.teacher.config.Constans;

public class CustomDialog extends Dialog
{
	private TextView message, leftbtn,rightbtn,dialog_title;
	/**
	 * Kept as an Activity so the optional button icons can be loaded from its resources.
	 */
	private Activity context;
	private View dialog_line,dialog_line2;

	public CustomDialog(Activity context) 
	{
		super(context, R.style.CustomDialog);
		this.context = context;
		setContentView(R.layout.dialog_general);
		Window wind = this.getWindow();
		// The width comes from a shared config value, and the height follows the content.
		wind.setLayout(Constans.windos_Width_, LayoutParams.WRAP_CONTENT);
		
		/*绑定控件*/
		dialog_title = (TextView)findViewById(R.id.dialog_title);
		message = (TextView)findViewById(R.id.dialog_message);
		leftbtn = (TextView)findViewById(R.id.dialog_left_btn);
		rightbtn = (TextView)findViewById(R.id.dialog_right_btn);
		dialog_line = findViewById(R.id.dialog_line);
		dialog_line2 = findViewById(R.id.dialog_line2);
	}
	
	/**
	 * 隐藏标题栏  
	 */
	public void setTitleVisibie()
	{
		dialog_title.setVisibility(View.GONE);
		dialog_line.setVisibility(View.GONE);
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String info) 
	{
		dialog_title.setText(info);
	}

	/**
	 * 设置内容
	 */
	public void setMessage(String info) 
	{
		message.setText(info);
	}

	/**
	 * 设置左按钮监听
	 */
	public void setOnLeftButtonClickListener(String info, Integer icon,View.OnClickListener listener) 
	{
		leftbtn.setText(info);
		leftbtn.setOnClickListener(listener);
		leftbtn.setVisibility(View.VISIBLE);
		if (null != icon) {
			// icon is boxed so that null can mean "no icon"; any non-null id is drawn to the left
			// of the text.
			leftbtn.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(icon), null,null, null);
		}
		// The divider between the buttons is shown here only if the right button is already
		// visible. If the right setter is called second, it turns the divider on instead.
		if(rightbtn.getVisibility() == View.VISIBLE)
		dialog_line2.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置右按钮监听
	 * 
	 */
	public void setOnRightButtonClickListener(String info, Integer icon,View.OnClickListener listener) 
	{
		rightbtn.setText(info);
		rightbtn.setOnClickListener(listener);
		rightbtn.setVisibility(View.VISIBLE);
		
		if (null != icon) 
		{
			rightbtn.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(icon), null, null, null);
		}
		// This mirrors the left setter, so the order of the two calls does not matter for the
		// divider.
		if(leftbtn.getVisibility() == View.VISIBLE)
		dialog_line2.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置右按钮隐藏
	 */
	public void setRightGone()
	{
		rightbtn.setVisibility(View.GONE);
	}
	
	/**
	 * 设置左边按钮隐藏
	 */
	public void setLeftGone()
	{
		leftbtn.setVisibility(View.GONE);
	}
}
