/*
 * Registers a new account from a phone number, an SMS verification code and a password typed
 * twice, then logs in at once with the same credentials. Tapping the title's right button runs
 * getPostRegister, whose local checks lead to checkPhoneAndRegister and doQuery, which posts
 * request 90004. When showResult sees status "0" for 90004 it calls doLoginQuery, which posts
 * request 90001. A successful 90001 stores the login and session data and opens MainActivity. The
 * fields mobile and password are set once per submit and read again by both requests and by the
 * save step.
 */
package com.wk.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.LoginResult;
import com.wk.teacher.config.Constans;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.https.VerificationCodeActivity;
import com.wk.teacher.util.Md5;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.util.Utils;

import java.io.IOException;

/**
 * 注册密码设置码
 */
public class RegisterActivity extends VerificationCodeActivity implements
		View.OnClickListener,VerificationCodeActivity.OnCodeBtnClickListener,Qry {

	private EditText et_myphone, et_code, et_password, et_againpass;
	private TextView title_left_btn;
	private TextView title_right_btn;
	private TextView title_text_tv;
	/**
	 * Filled by getPostRegister and read after each network reply by doQuery, doLoginQuery and
	 * showResult, so they hold the values from the latest submit.
	 */
	private String mobile, verify_code, password;
	private int requestCode;
	private SharedPre mSharedPre;
	public static final int RESULT_CODE = 200;
	private static final int REGISTER_FLAG = 0;
	private static final int LOGIN_FLAG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mSharedPre= new SharedPre(RegisterActivity.this);
		initview();
	}

	private void initview() {

		title_left_btn = (TextView) findViewById(R.id.title_left_btn);
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		title_text_tv = (TextView) findViewById(R.id.title_text_tv);
		title_text_tv.setText(R.string.Register_pass);
		title_left_btn.setText(R.string.back);
		title_left_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_button_back_default,0, 0, 0);
		title_right_btn.setText(R.string.submit);
		et_myphone = (EditText) findViewById(R.id.et_myphone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_againpass = (EditText) findViewById(R.id.et_againpass);

		title_left_btn.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);

		setOnCodeBtnClickListener(this);

		et_myphone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This only warns while typing and does not block input; submit checks the number
				// again.
				if(s.length()>0){
					if(s.toString().charAt(0)!='1'){
						showToast("请输入正确的手机号码");
					}
				}
			}
		});
	}

	/**
	 * Reused by showResult to launch MainActivity.
	 */
	Intent intent = null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			RegisterActivity.this.finish();

			break;
		case R.id.title_right_btn:
			getPostRegister();

			break;
		default:
			break;
		}
	}

	/**
	 * Values are trimmed first, then checked in a fixed order that stops at the first failure with
	 * one toast. The order is: mobile not empty, exactly 11 characters, code not empty, passwords
	 * not empty, no inner space, both entries equal, length 6 to 16, Utils.check,
	 * Utils.serialAndSameString. For example, "abc12" typed twice passes the earlier checks but
	 * fails at length 5 < 6. Only input that passes every check reaches checkPhoneAndRegister.
	 */
	private void getPostRegister() {

		mobile = et_myphone.getText().toString().trim();
		verify_code = et_code.getText().toString().trim();

		password = et_password.getText().toString().trim();
		String againpassword = et_againpass.getText().toString().trim();

		if (mobile != null && !mobile.equals("")) {

			// Rejects any length other than 11, whether shorter or longer.
			if (mobile.length() > 11 || mobile.length() < 11) {
				showToast("手机号有误，请重新输入");
			} else {

				if (verify_code != null && !verify_code.equals("")) {

					if (password != null && (!password.equals("")
							|| againpassword != null)
							&& !againpassword.equals("")) {
					// Trimming has already removed leading and trailing spaces, so this catches
					// spaces inside the password.
					if(password.indexOf(" ")!=-1){
						showToast("密码设置格式不合法，请重新输入！");
					}else{
					   if (password.equals(againpassword)) {
							// Accepted lengths are 6 to 16 inclusive.
							if(password.length()<6){
								showToast("您输入的密码小于6位，请重新输入");
							}else if(password.length()>16){
								showToast("您的密码太长，请重新输入");
							}else{
								if(Utils.check(password)){
									showToast("不能输入空格");
								}else{
					                if(Utils.serialAndSameString(password)){
										showToast("不能为连续字符或相同的字符");
									}else{

										checkPhoneAndRegister(mobile, verify_code, password);
									}
								}
							}
						} else {

							showToast("您输入的密码不一致，请重新输入");
						}
					}
					} else {

						showToast("密码不能为空");
					}

				} else {

					showToast("验证码不能为空");
				}

			}

		} else {

			showToast("手机号不能为空");
		}

	}

	public boolean serialString(String str){
		char c1, c2;
		boolean b = true;

		for (int i = 0; i < (str.length() - 1); i++) {
			c1 = str.charAt(i);
			c2 = str.charAt(i + 1);
			if (1 != Math.abs(c1 - c2)) {
				b = false;
				break;
			}
		}
		return b;
	}

	public boolean sameString(String str){
		boolean b = true;

		return b;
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
	/**
	 * StrUtils.isPhoneNum is a format check that runs after the 11-character test. An exception
	 * thrown while sending the request is only printed.
	 */
	private void checkPhoneAndRegister(String mobile, String verify_code, String password) {

		if (!StrUtils.isPhoneNum(mobile) ) {
			showToast("请输入正确的手机号码");
		} else {
			try {
				requestCode = REGISTER_FLAG;
				doQuery();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Asks for an SMS code through getVerificationCode only after the number passes
	 * StrUtils.isPhoneNum.
	 */
	private void checkPhoneAndGetCode(String mobile) {

		if (!StrUtils.isPhoneNum(mobile) ) {
			showToast("请输入正确的手机号码");
		} else {
			getVerificationCode(mobile);
		}

	}

	@Override
	public void onCodeBtnClick() {
		// Unlike the submit path, this text is not trimmed before it is checked.
		String mobilephone=et_myphone.getText().toString();
		if (mobilephone!=null&&!mobilephone.equals("")) {
			checkPhoneAndGetCode(mobilephone);
		} else {
			showToast("手机号不能为空!");
		}

	}
	@Override
	public void showSuggestMsg() {
		showProgressBar(this);
	}
	@Override
	public void isSucceed(int id, boolean isSucceed) {
	}

	/**
	 * Handles both requests. A status of "0" continues the flow: 90004 (register) starts the
	 * login, and 90001 (login) saves the data and opens the main screen. Any other status ends
	 * with a toast.
	 */
	@Override
	public void showResult(int id, Object object) {
		CommonalityModel commonalityModelLog= (CommonalityModel) object;
		String status = commonalityModelLog.getStatus();
		if (status.equals("0")) {
			switch (id) {
				case 90001:
					// The plain form password is saved here, and then the server's LoginResult
					// fields, including sessionKey, are stored. The class name and id are cleared
					// so no earlier class selection carries over.
					saveUserInfo(mobile, password);
					sp.saveLogin(mobile, password);
					LoginResult loginResult=commonalityModelLog.getLoginResult();
					sp.saveLoginInfo(loginResult.userId, loginResult.userName, loginResult.userDefineAvatar, loginResult.userAvatar, loginResult.mobile, loginResult.address, loginResult.mail, loginResult.birthday,loginResult.sessionKey);
					mSharedPre.saveClassName("");
					mSharedPre.saveClassId("");
					intent = new Intent(RegisterActivity.this,
							MainActivity.class);
					startActivity(intent);
					// finish only schedules closing, so saveIslog below still runs.
					finish();
					sp.saveIslog(true);

					break;
				case 90004:
					doLoginQuery();
					break;
				default:
					break;
			}

		} else {
			// A failed registration looks its status up in Constans.ERROR_CODE_MAP and falls back
			// to the "-100" entry. A failed login shows a generic message.
			if (90004 == id) {
				String code = commonalityModelLog.getStatus();
				showToast((Constans.ERROR_CODE_MAP.containsKey(code)) ? Constans.ERROR_CODE_MAP
						.get(code) : Constans.ERROR_CODE_MAP.get("-100"));
			} else {
				showToast("登录失败!");
			}
		}
	}

	public void doLoginQuery() {
		// 账号密码登录
		RequestParams params = new RequestParams();
		params.put("account", mobile);
		// An 11-character account is sent as type 2 and anything else as type 1. After
		// registration the mobile has already passed the 11-length check, so type 2 is sent here.
		if (mobile.length() == 11) {
			params.put("account_type", 2);
		} else {
			params.put("account_type", 1);
		}
		params.put("_session_key", sp.getSessionKey());
		try {
			// If Md5.En throws IOException, the request is still posted, without a password
			// parameter.
			params.put("password", Md5.En(password));
		} catch (IOException e) {
			e.printStackTrace();
		}
		params.put("fields",
				"user_name,user_avatar,user_defined_avatar,mobile,address,mail,user_id,birthday");
		// The reply comes back through showResult with id 90001.
		new Controller(RegisterActivity.this, this, true, true)
				.onPost(new HttpQry(90001, TEACHER_ACCOUNT_LOGIN,
						params));

	}

	@Override
	public void doQuery() {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("verify_code", verify_code);
		try {
			// The password is sent as its Md5.En hash, not as plain text.
			params.put("password",Md5.En(password));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// register_type is always "2" for this screen.
		params.put("register_type", "2");
		new Controller(RegisterActivity.this,this, true, true)
				.onPost(new HttpQry(90004, USER_REGISTER_URL, params));
	}
}
