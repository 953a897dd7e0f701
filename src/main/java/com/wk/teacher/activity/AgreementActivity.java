/*
 * Shows the agreement text from the layout under a title bar whose left button closes the screen,
 * and reports resume and pause to Umeng analytics.
 */
package com.wk.teacher.activity;

import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.view.TitleBarView;

/**
 * 助学通相关协议（协议正文在布局中）
 */
public class AgreementActivity extends BaseActivity {

	private TitleBarView mTitleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("助学通相关协议");
		mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default, R.string.back);
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing only finishes this activity; nothing is returned to the caller.
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each onResume is matched by onPause below so the analytics session measures only the
		// time the page is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
