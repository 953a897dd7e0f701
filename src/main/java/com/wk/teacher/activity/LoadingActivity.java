/*
 * Shows the user agreement screen, either at start or, when opened with an "about" extra, just for
 * viewing. On a normal start after the agreement was accepted, onCreate moves on at once.
 * Otherwise the button needs the checkbox ticked, then stores that the agreement was accepted and
 * opens the login screen.
 */
package com.wk.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.util.SharedPre;

public class LoadingActivity extends BaseActivity implements View.OnClickListener {

	private boolean flag = false;
	private SharedPre mSharedPre;
	private TextView tv_xy;
	/**
	 * Non-empty when the screen is opened only to view the agreement.
	 */
	String about;
	private CheckBox iv_check;
	private Button btn_lading;
	String check = "1";
	private LinearLayout linear_cheack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lading);
		mSharedPre = new SharedPre(this);
		initContent();
		// The agreement was accepted before: a start goes on to the main screen, or to the login
		if (!mSharedPre.getIsFirstLoade() && (about == null || about.equals(""))) {
			startActivity(new Intent(this, mSharedPre.getIslog() ? MainActivity.class : LoginActivity.class));
			finish();
		}
	}

	private void initContent() {

		tv_xy = (TextView) findViewById(R.id.tv_xiyi);
		tv_xy.setOnClickListener(this);
		about = getIntent().getStringExtra("about");
		linear_cheack = (LinearLayout) this.findViewById(R.id.linear_cheack);
		iv_check = (CheckBox) findViewById(R.id.iv_check);

		btn_lading = (Button) findViewById(R.id.btn_lading);
		btn_lading.setOnClickListener(this);

		// In viewing mode, the checkbox row is hidden and the button is relabelled "返回".
		if (about == null || about.equals("")) {
			linear_cheack.setVisibility(android.view.View.VISIBLE);
		} else {
			btn_lading.setText("返回");
			linear_cheack.setVisibility(android.view.View.INVISIBLE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_xiyi:
			Intent intent = new Intent(this, AgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_lading:
			// The box must be ticked before the button does anything.
			if (!iv_check.isChecked()) {
				showToast("您必须同意相关协议，才能体验！");
				return;
			}
			if (about != null && !about.equals("")) {
				finish();
				return;
			}
			if (check == null || check.equals("")) {
				showToast("请查看助学通相关协议，并同意后才能体验!");
				return;
			}
			// Storing this makes later starts skip the agreement screen and go straight on to the
			// main or login screen.
			mSharedPre.setIsFirstLoade(false);
			Intent it = new Intent(LoadingActivity.this, LoginActivity.class);
			startActivity(it);
			finish();
			break;

		default:
			break;
		}
	}

}
