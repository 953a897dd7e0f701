/*
 * A dialog with a title, a message and up to two text buttons, inflated from dialog_general and
 * sized to a fixed window width with wrapped height. After building it, callers set the title and
 * message, then configure each button. Every button setter makes its button visible. The divider
 * between the buttons is shown only once both are visible, whichever setter runs second.
 */
package com.wk.teacher.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.wk.teacher.R;
import com.wk.teacher.config.Constans;

/***
 * 
 * 自定义dialog
 * 
 * 
 */
public abstract class CustomDialog {

	/**
	 * 通用Dialog
	 */
	public static class GeneralDialog extends Dialog {


		private TextView message, dialog_title;

		private TextView leftbtn, rightbtn;

		private View dialog_line, dialog_line2;

		private Activity context;

		public GeneralDialog(Activity context) {
			super(context, R.style.CustomDialog);
			this.context = context;
			setContentView(R.layout.dialog_general);
			// 设置窗口布局
			Window wind = this.getWindow();
			// The width comes from Constans.windos_Width_, and the height wraps the content. This
			// must run after setContentView so that the layout applies to the inflated window.
			wind.setLayout(Constans.windos_Width_, LayoutParams.WRAP_CONTENT);
			dialog_title = (TextView) findViewById(R.id.dialog_title);
			message = (TextView) findViewById(R.id.dialog_message);
			leftbtn = (TextView) findViewById(R.id.dialog_left_btn);
			rightbtn = (TextView) findViewById(R.id.dialog_right_btn);
			dialog_line = findViewById(R.id.dialog_line);
			dialog_line2 = findViewById(R.id.dialog_line2);
		}

		/**
		 * Hides the title together with dialog_line, so no separator is left where the title was.
		 */
		public void setTitleVisibie() {
			dialog_title.setVisibility(View.GONE);
			dialog_line.setVisibility(View.GONE);
		}

		public void setMessage(String msg) {
			message.setText(msg);
		}


		public void setTitlr(String title) {
			dialog_title.setText(title);
		}


		/**
		 * 左边按钮的响应
		 * 
		 * @param lab
		 * @param icon
		 *            可通过资源id设置图片，如果不需要传null
		 * @param lis
		 */
		public void setOnLeftButtonClickListener(String lab, Integer icon,
				android.view.View.OnClickListener lis) {
			leftbtn.setText(lab);
			leftbtn.setOnClickListener(lis);
			leftbtn.setVisibility(View.VISIBLE);
			// A null icon leaves any existing drawable untouched; otherwise the resource is drawn
			// left of the text at its intrinsic size.
			if (icon != null) {
					leftbtn.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(icon), null, null, null);
			}
			// The divider stays hidden until the right button is visible too. setLeftGone and
			// setRightGone do not hide it again.
			if (rightbtn.getVisibility() == View.VISIBLE)
				dialog_line2.setVisibility(View.VISIBLE);
		}

		/**
		 * 右边按钮的响应
		 * 
		 * @param lab
		 * @param icon
		 *            可通过资源id设置图片，如果不需要传null
		 * @param lis
		 */
		public void setOnRightButtonClickListener(String lab, Integer icon,
				android.view.View.OnClickListener lis) {
			rightbtn.setText(lab);
			rightbtn.setOnClickListener(lis);
			rightbtn.setVisibility(View.VISIBLE);
			if (icon != null) {
					rightbtn.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(icon), null, null, null);
			}
			// This mirrors the left setter, so calling the two setters in either order shows
			// dialog_line2 once both buttons are visible.
			if (leftbtn.getVisibility() == View.VISIBLE)
				dialog_line2.setVisibility(View.VISIBLE);

		}

		public void setRightGone() {
			rightbtn.setVisibility(View.GONE);
		}


		public void setLeftGone() {
			leftbtn.setVisibility(View.GONE);
		}

	}
}
