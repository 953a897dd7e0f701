/*
 * A title bar that inflates one layout into itself and keeps its four TextViews: a left button,
 * the title, a second centre item and a right button. Callers set texts, icons, colours,
 * visibilities and click listeners through the setters, each of which touches one of the four
 * views. The text setters for the buttons clear the compound drawables first, and the right
 * button's icon setter empties its text, so the right button shows either an icon or text,
 * whichever was set last.
 */
package com.wk.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wk.teacher.R;

/**
 * 标题栏: 左按钮、标题、标题旁的第二个中间项、右按钮
 */
public class TitleBarView extends RelativeLayout {
	private TextView mBtnLeft;
	private TextView mTvTitle;
	private TextView mTvSecondCenter;
	private TextView mBtnRight;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as root attaches the layout's views to the bar, so the findViewById
		// calls below find them; they must come after this line.
		LayoutInflater.from(context).inflate(R.layout.title_bar_view, this);
		mBtnLeft = (TextView) findViewById(R.id.title_bar_view_left);
		mTvTitle = (TextView) findViewById(R.id.title_bar_view_title);
		mTvSecondCenter = (TextView) findViewById(R.id.title_bar_view_second_center);
		mBtnRight = (TextView) findViewById(R.id.title_bar_view_right);
		// The bar takes its default colour only when the XML gave no background, so a background
		// set where the bar is used wins.
		if (getBackground() == null) {
			setBackgroundResource(R.color.title_bar_view_bg);
		}
	}

	/** Visibilities (View.VISIBLE/INVISIBLE/GONE) of the left button, title, second centre item and right button. */
	public void setCommonTitle(int leftVisibility, int titleVisibility, int secondCenterVisibility,
			int rightVisibility) {
		mBtnLeft.setVisibility(leftVisibility);
		mTvTitle.setVisibility(titleVisibility);
		mTvSecondCenter.setVisibility(secondCenterVisibility);
		mBtnRight.setVisibility(rightVisibility);
	}

	public void setTitleText(int resId) {
		mTvTitle.setText(resId);
	}

	public void setTitleText(String text) {
		mTvTitle.setText(text);
	}

	public void setBtnLeft(int textResId) {
		mBtnLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		mBtnLeft.setText(textResId);
	}

	public void setBtnLeft(int iconResId, int textResId) {
		mBtnLeft.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		mBtnLeft.setText(textResId);
	}

	public void setBtnLeftOnclickListener(View.OnClickListener listener) {
		mBtnLeft.setOnClickListener(listener);
	}

	/** The right button shows only the icon. */
	public void setBtnRight(int iconResId) {
		mBtnRight.setText("");
		mBtnRight.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
	}

	public void setBtnRightText(int resId) {
		mBtnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		mBtnRight.setText(resId);
	}

	public void setBtnRightText(String text) {
		mBtnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		mBtnRight.setText(text);
	}

	public void setBtnRightOnclickListener(View.OnClickListener listener) {
		mBtnRight.setOnClickListener(listener);
	}

	/** Text colour of the right button. */
	public void setBtnRightStatus(int colorResId) {
		mBtnRight.setTextColor(getResources().getColor(colorResId));
	}

	/**
	 * Unlike the int overload, which sets the text colour, this one enables or disables the
	 * button; a boolean argument picks this one.
	 */
	public void setBtnRightStatus(boolean enabled) {
		mBtnRight.setEnabled(enabled);
	}

	/** Text colour of the right button (the personal-info screen's "done" state). */
	public void setTitleRightStatus(int colorResId) {
		setBtnRightStatus(colorResId);
	}

	public void setBtnRightVisible() {
		mBtnRight.setVisibility(View.VISIBLE);
	}

	public void setBtnRightGone() {
		mBtnRight.setVisibility(View.GONE);
	}

	/**
	 * Hands out the right button itself, so a caller can change it in ways the setters here do not
	 * cover.
	 */
	public TextView getRightBtn() {
		return mBtnRight;
	}
}
