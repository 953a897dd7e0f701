/*
 * A full-width popup that offers three signature buttons built from the stored user name: the name
 * alone, the name followed by "老师", and its first character followed by "老师". All three buttons
 * share the caller's click listener, which tells them apart by the view it receives. The popup is
 * focusable and has a dark translucent background. Lifting a finger above pop_layout dismisses it.
 */
package com.wk.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.wk.teacher.R;
import com.wk.teacher.util.SharedPre;

public class SelectPopupWindow extends PopupWindow {

	private Button btn_sign1, btn_sign2,btn_sign3;

	// 窗口View
	private View mMenuView = null;
	

	private SharedPre mSharedPre ;

	public SelectPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		mSharedPre= new SharedPre(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.sender_sign_dialog, null);
		btn_sign1 = (Button) mMenuView.findViewById(R.id.sender_sign1);
		btn_sign2 = (Button) mMenuView.findViewById(R.id.sender_sign2);
		btn_sign3 = (Button) mMenuView.findViewById(R.id.sender_sign3);
		btn_sign1.setText(mSharedPre.getUserName());
		btn_sign2.setText(mSharedPre.getUserName()+"老师");
		// With the name "AB", the labels read "AB", "AB老师" and "A老师". An empty name makes
		// substring throw here.
		btn_sign3.setText(mSharedPre.getUserName().substring(0, 1)+"老师");

		// 设置按钮监听
		btn_sign1.setOnClickListener(itemsOnClick);
		btn_sign2.setOnClickListener(itemsOnClick);
		btn_sign3.setOnClickListener(itemsOnClick);
		// 设置SelectPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置SelectPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int top = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Only the top edge of pop_layout is checked. A release at or below it keeps the
				// popup open, and every touch is consumed.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
