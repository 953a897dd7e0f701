package com.wk.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表的加载/空状态: 显示时转圈并提示"加载中...", setText 换成结果提示 (暂无数据, 网络异常) 并停止转圈
 */
public class LoadingView extends LinearLayout {
	private static final String LOADING_TEXT = "加载中...";

	private ProgressBar mProgressBar;
	private TextView mTextView;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setText(LOADING_TEXT);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Shows a result message in place of the loading state. */
	public void setText(int resId) {
		// The message stays until the view is shown again through setVisibility(VISIBLE).
		mProgressBar.setVisibility(GONE);
		mTextView.setText(resId);
	}

	/** Showing the view again starts a new load: the spinner and the loading text come back. */
	@Override
	public void setVisibility(int visibility) {
		// mTextView is null if this runs before the constructor has created the children.
		if (visibility == VISIBLE && mTextView != null) {
			mProgressBar.setVisibility(VISIBLE);
			mTextView.setText(LOADING_TEXT);
		}
		super.setVisibility(visibility);
	}
}
