/*
 * Changes the logged-in teacher's password using three fields: current, new and confirmation.
 * Submit runs checkEditText and then doQuery, which hashes both passwords with Md5.En and posts
 * them with the session key and account as request id 90002. On status "0" it opens LoginActivity
 * and finishes both this activity and mastCloseActiviy. Status "010007" shows the wrong-password
 * prompt, and other statuses show nothing.
 */
package com.wk.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.config.Cons;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.Md5;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.util.Utils;
import com.wk.teacher.view.TitleBarView;

import java.io.IOException;

public class ModifPwdActivity extends BaseActivity implements Cons, Qry {

	/**
	 * The response status for a rejected current password.
	 */
	private static final String ERROR_PWD_ERROR = "010007";
	private TitleBarView mTitleBarView;
	private EditText pwdEditText, newPwdEditText, againPwdEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modif_pwd);
		init();
	}

	private void init() {
		pwdEditText = (EditText) findViewById(R.id.et_oldpass);
		newPwdEditText = (EditText) findViewById(R.id.et_new_passwords);
		againPwdEditText = (EditText) findViewById(R.id.et_again);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitleBarView.setBtnRightText(R.string.submit);
		mTitleBarView.setTitleText(R.string.modif_pwd_title);
		mTitleBarView.setBtnLeft(R.string.cancel);
		mTitleBarView.setBtnLeftOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBarView.setBtnRightOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkEditText()) {
					doQuery();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * The first failing check shows its toast and stops. The current password is checked only for
	 * emptiness. For example, "abc12" fails the length check at 5 characters, while "1234567"
	 * passes length and goes on to Utils.serialAndSameString, whose failure is reported as too
	 * simple.
	 */
	private boolean checkEditText() {
		boolean valid = false;
		String nowpassword = pwdEditText.getText().toString();
		String newpassword = newPwdEditText.getText().toString();
		String againpassword = againPwdEditText.getText().toString();
		if (StrUtils.isNull(nowpassword)) {
			showToast("当前密码不能为空");
		} else if (StrUtils.isNull(newpassword)) {
			showToast("新密码不能为空");
		} else if (!newpassword.equals(againpassword)) {
			// Only a mismatch clears fields: both new-password fields are emptied and the current
			// one is kept.
			newPwdEditText.setText("");
			againPwdEditText.setText("");
			showToast("两次输入密码不一致");
		} else if (newpassword.indexOf(" ") != -1) {
			showToast("密码设置格式不合法，请重新输入！");
		} else if (newpassword.length() < 6) {
			showToast("请输入６－１６位密码");
		} else if (newpassword.length() > 16) {
			showToast("请输入６－１６位密码");
		} else if (Utils.check(newpassword)) {
			showToast("不能输入空格");
		} else if (Utils.serialAndSameString(newpassword)) {
			showToast("您的密码过于简单，请重新输入");
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void doQuery() {
		RequestParams params = new RequestParams();

		params.put("_session_key", sp.getSessionKey());
		params.put("account", sp.getAppNum());
		// If Md5.En throws, the trace is printed and the request is still posted, without
		// whichever password field was not yet put.
		try {
			params.put("now_password",
					Md5.En(pwdEditText.getText().toString()));
			params.put("new_password",
					Md5.En(newPwdEditText.getText().toString()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		new Controller(this, this, true, true).onPost(new HttpQry(
				90002, MODIFY_TEACHER_PASSWORD_URL, params));
	}

	@Override
	public void showSuggestMsg() {
		showProgressBar(this);
	}

	@Override
	public void isSucceed(int id, boolean isSucceed) {
	}

	@Override
	public void showResult(int id, Object object) {
		CommonalityModel commonalityModelLog = (CommonalityModel) object;
		String status = commonalityModelLog.getStatus();
		if (status.equals("0")) {
			showToast(R.string.resetpass_suss_promptss);
			// Sends the user to the login screen after a successful change.
			Intent intent = new Intent(ModifPwdActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
			// This also finishes the activity held in mastCloseActiviy, which must be non-null
			// when a success arrives.
			mastCloseActiviy.finish();
		} else if (status.equals(ERROR_PWD_ERROR)) {
			showToast(R.string.resetpass_pwd_prompts);
		}
	}
}
