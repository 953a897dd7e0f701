/*
 * Builds and shows a full-screen popup with two labelled action buttons and a cancel button. Its
 * flow matches PopupWindows, but the action buttons call setOnDeletClickListener and
 * setOnLetToClickListener, and the background is left as inflated. Each getPopupWindows call
 * creates a new view and replaces the stored buttons and context. The action buttons notify the
 * registered listener, then dismiss. The colour and size setters have no null check, so they must
 * run after getPopupWindows.
 */
package com.wk.teacher.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wk.teacher.R;

public class PopupWindowsMenu {

	private Context context;

	private TextView bt1, bt2, bt3;

	private OnButtonClickListener onButtonClickListener=null;
	
	
	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}


	public PopupWindowsMenu() {

	}

	

	public PopupWindow getPopupWindows(Context mContext, View parent,String str1,String str2) {
		context = mContext;
		final View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_popupwindows, null);
		final PopupWindow pop = new PopupWindow(view);
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		// The slide-in runs with no end listener, so the root keeps its inflated background for
		// the whole time the popup is shown.
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.activity_up));

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		// The empty background and outside touchability are set before showAtLocation, so a touch
		// outside the content dismisses the window.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		pop.update();
		bt1 = (TextView) view.findViewById(R.id.item_popupwindows_camera);
		bt1.setText(str1);
		bt2 = (TextView) view.findViewById(R.id.item_popupwindows_Photo);
		bt2.setText(str2);
		bt3 = (TextView) view.findViewById(R.id.item_popupwindows_cancel);
		bt1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener must be set before this button is tapped, because it is called
				// without a null check.
				onButtonClickListener.setOnDeletClickListener(v);
				pop.dismiss();
			}
		});
		bt2.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonClickListener.setOnLetToClickListener(v);
				pop.dismiss();
			}
		});
		bt3.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		return pop;

	}
	
	public void setText1Color(int res){
		// res is a colour resource id, resolved through the context saved by getPopupWindows.
		bt1.setTextColor(context.getResources().getColor(res));
	}
	public void setText1Size(int values){
		bt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, values);
	}
	public void setText2Color(int res){
		bt2.setTextColor(context.getResources().getColor(res));
	}
	public void setText3Color(int res){
		bt3.setTextColor(context.getResources().getColor(res));
	}
	
	//按钮点击事件回调接口
	public interface OnButtonClickListener{
		public void setOnDeletClickListener(View v);
		public void setOnLetToClickListener(View v);
	}

}
