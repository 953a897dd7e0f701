/*
 * Builds and shows a full-screen popup with two labelled action buttons and a cancel button. Each
 * call to getPopupWindows inflates a new view and replaces the stored buttons and context. The two
 * action buttons pass their click to the listener from setOnButtonClickListener and then dismiss;
 * cancel only dismisses. The colour and size setters act on the buttons from the latest
 * getPopupWindows call, so they work only after it.
 */
package com.wk.teacher.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wk.teacher.R;

public class PopupWindows {

	private Context context;

	private TextView bt1, bt2, bt3;

	private OnButtonClickListener onButtonClickListener=null;
	
	
	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}


	public PopupWindows() {

	}

	

	/**
	 * Returns a window that is already showing at the bottom of parent, so callers need not show
	 * it themselves.
	 */
	public PopupWindow getPopupWindows(Context mContext, View parent,String str1,String str2) {
		this.context = mContext;
		final View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_popupwindows, null);
		final PopupWindow pop = new PopupWindow(view);
		LinearLayout ll_popup = (LinearLayout) view
				.findViewById(R.id.ll_popup);
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.activity_up);
		// When the slide-in of ll_popup ends, the root background is switched to bg_transparent.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setBackgroundResource(R.drawable.bg_transparent);

			}
		});

		ll_popup.startAnimation(animation);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		// The empty drawable and outside touchability are set before showAtLocation, so a touch
		// outside the content dismisses the window.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		pop.update();
		bt1 = (TextView) view
				.findViewById(R.id.item_popupwindows_camera);
		bt1.setText(str1);
		bt2 = (TextView) view
				.findViewById(R.id.item_popupwindows_Photo);
		bt2.setText(str2);
		bt3 = (TextView) view
				.findViewById(R.id.item_popupwindows_cancel);
		bt1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A listener must be registered before the user taps this button, because
				// onButtonClickListener is called here without a null check.
				onButtonClickListener.setOnCameraClickListener(v);
				pop.dismiss();
			}
		});
		bt2.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonClickListener.setOnphotoClickListener(v);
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
		// Only this setter checks for a null button. The other setters require getPopupWindows to
		// have run first.
		if (bt1!=null) {
			bt1.setTextColor(context.getResources().getColor(res));
		}
	}
	public void setText1Size(int values){
		// values is read in scaled pixels, so it follows the user's font-size setting.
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
		public void setOnCameraClickListener(View v);
		public void setOnphotoClickListener(View v);
	}

}
