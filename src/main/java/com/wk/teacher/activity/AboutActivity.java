/*
 * Settings and about screen: init wires each row's click to this activity and shows the version
 * string, and onClick routes taps by view id to the back action, the loading page, help, the
 * dialer, the team page or the agreement page. MobclickAgent session tracking covers the time
 * between onResume and onPause.
 */
package com.wk.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.util.ScreenManager;

/**
 * 关于及设置中心
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView phoneTextView;
	/**版本号*/
	private TextView versionTextView;
	private ScreenManager screenManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// init must come after setContentView, since every findViewById resolves against the
		// inflated activity_about_us layout.
		this.init();
	}



	/**
	 * 初始化方法
	 * */
	private void init() {
		((TextView) findViewById(R.id.about_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.about_comment_text)).setOnClickListener(this);
		((TextView) findViewById(R.id.about_welcome_text)).setOnClickListener(this);
		((TextView) findViewById(R.id.about_nomal_question_text)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.about_all_tel_text)).setOnClickListener(this);
		((TextView) findViewById(R.id.about_talk_text)).setOnClickListener(this);
		((TextView) findViewById(R.id.about_agreement_text)).setOnClickListener(this);
		phoneTextView = (TextView) findViewById(R.id.about_phone);
		/** 版本号 */

		versionTextView = (TextView) findViewById(R.id.mine_tercher_name_text);
		// getVersionCode from BaseActivity yields "V" plus the package version name, or an empty
		// string if the package lookup fails.
		versionTextView.setText(getVersionCode());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.about_back:
			// Back notifies ScreenManager before finishing, so its page record and the activity
			// stack stay in step.
			ScreenManager.getScreenManager().goBlackPage();
			finish();
			break;
		/**跳转欢迎界面*/
		case R.id.about_welcome_text:
			Intent intent1 = new Intent(AboutActivity.this, LoadingActivity.class);
			intent1.putExtra("about", "about");
			ScreenManager.getScreenManager().StartPage(this, intent1, true);
			break;
		/**跳转常见问题*/
		case R.id.about_nomal_question_text:
			Intent intent2 = new Intent(AboutActivity.this, HlpeActivity.class);
			ScreenManager.getScreenManager().StartPage(this, intent2, true);
			break;
		/**拨打电话*/
		case R.id.about_all_tel_text:
			// The number is whatever about_phone displays, trimmed; ACTION_DIAL only opens the
			// dialer with it filled in and places no call.
			Uri uri = Uri.parse("tel:"+phoneTextView.getText().toString().trim());
			Intent intent3 = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent3);
			break;
		/**跳转客服页面*/
		case R.id.about_talk_text:
			intent = new Intent(this,NewTeamActivity.class);
			ScreenManager.getScreenManager().StartPage(this, intent, true);
			break;
		/** 用户协议*/
			case R.id.about_agreement_text:
				// intent is the empty Intent made at the top of onClick; setClass gives it its
				// target here.
				intent.setClass(this,AgreementActivity.class);
				ScreenManager.getScreenManager().StartPage(this, intent, true);
				break;
			default:
				break;

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
