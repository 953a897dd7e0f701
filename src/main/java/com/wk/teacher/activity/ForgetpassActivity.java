/*
 * Runs the forgotten-password screen, where the user enters a phone number, a verification code
 * and a new password twice. Tapping the title bar's right button runs getCheckParms, then
 * checkPhoneAndReset, then getIsNullPass, and any of them can stop with a toast before
 * GetForgetPost sends the reset request. The code button of the parent VerificationCodeActivity
 * calls back into onCodeBtnClick, which checks the number and asks for a code. GetForgetPost also
 * starts a one-shot 10 second timer whose message reaches the handler, and the shared timeout flag
 * decides whether that message shows a server error.
 */
package com.wk.teacher.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.Constans;
import com.wk.teacher.https.VerificationCodeActivity;
import com.wk.teacher.util.Md5;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.util.Utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @说明 忘记密码 <br>
 */
public class ForgetpassActivity extends VerificationCodeActivity implements Cons, View.OnClickListener,
		VerificationCodeActivity.OnCodeBtnClickListener {

	private TextView title_left_btn;
	private TextView title_right_btn;
	private TextView title_text_tv;

	private EditText et_forget_phone;
	private EditText et_code;
	private EditText et_new_passwords;
	private EditText et_again_pass;

	/**
	 * False while a reset request waits for its answer; onFailure and both onSuccess branches set
	 * it to true, so the handler's delayed message stays silent once any response has arrived.
	 */
	private boolean timeout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initview();
	}

	/**
	 * @说明 定时器
	 */
	private void timeoutTest() {
		// Each call makes a new Timer that is never cancelled, so its single task always fires
		// after 10000 ms on a background thread; it passes what 1 to the handler, which was built
		// on the main thread, so the toast and progress calls run there, and only if no response
		// has set timeout yet.
		Timer timer = new Timer();
		timer.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				Message msgMessage = new Message();
				msgMessage.what = 1;
				handler.sendMessage(msgMessage);
			}
		}, 10000);

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				if (!timeout) {
					showToast("服务器异常，请稍后再试");
					hideProgress();
				}
			}
		};
	};

	private void initview() {
		title_left_btn = (TextView) findViewById(R.id.title_left_btn);
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		title_text_tv = (TextView) findViewById(R.id.title_text_tv);

		title_text_tv.setText(R.string.look_pass);
		title_left_btn.setText(R.string.back);
		title_left_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_button_back_default, 0, 0, 0);
		title_right_btn.setText(R.string.submit);

		et_forget_phone = (EditText) findViewById(R.id.et_forget_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_new_passwords = (EditText) findViewById(R.id.et_new_passwords);
		et_again_pass = (EditText) findViewById(R.id.et_again_pass);

		title_left_btn.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);

		setOnCodeBtnClickListener(this);
		et_new_passwords.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the new password also empties the confirmation, so an old confirmation
				// cannot be left behind to match a retyped password.
				String string = et_new_passwords.getText().toString().trim();
				if (string == null || "".equals(string)) {
					et_again_pass.setText("");
				}
			}
		});
		et_forget_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only the first character is checked, and on every edit: typing "2" shows the
				// toast, and each further key while it stays first shows it again; the full format
				// is checked on submit.
				if(s.length()>0) {
					if (s.charAt(0) != '1') {
						showToast("请输入正确的手机号码");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.title_right_btn:

				getCheckParms();
				break;
			default:
				break;
		}

	}

	/**
	 * @说明 检查个参数
	 */
	private void getCheckParms() {

		// The checks run in order and stop at the first failure, so the user sees one toast per
		// tap. The phone format is checked last, in checkPhoneAndReset.
		String mobile = et_forget_phone.getText().toString().trim();
		String verify_code = et_code.getText().toString().trim();
		String password = et_new_passwords.getText().toString().trim();
		String againpassword = et_again_pass.getText().toString().trim();
		if (mobile == null || mobile.length() <= 0) {
			showToast("手机号不能为空");
			return;
		}
		if (verify_code == null || verify_code.length() <= 0) {
			showToast("验证码不能为空");
			return;
		}

		if (password == null || password.equals("") && againpassword == null || againpassword.length() <= 0) {
			showToast("密码不能为空");
			return;
		}
		// The value was trimmed, so only inner spaces reach this check: "abc def" is rejected,
		// while " abcdef " has already become "abcdef".
		if (password.indexOf(" ") != -1) {
			showToast("密码设置格式不合法，请重新输入！");
			return;
		}
		if (!password.equals(againpassword)) {
			showToast("您输入的密码不一致，请重新输入");
			return;
		}
		// With the next check this keeps the length between 6 and 16 inclusive: "abc12" (5
		// characters) fails here, and a 17-character password fails below.
		if (password.length() < 6) {
			showToast("您输入的密码小于6位，请重新输入");
			return;
		}
		if (password.length() > 16) {
			showToast("您的密码太长，请重新输入");
			return;
		}
		if (Utils.serialAndSameString(password)) {
			showToast("不能为连续字符");
			return;
		}
		checkPhoneAndReset(mobile, verify_code, password);


	}

	/**
	 * @说明 校验手机号码格式
	 */
	private void checkPhoneAndReset(String mobile, String verify_code, String password) {
		// Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18; after 15 the class [^4,\D]
		// allows any digit but 4. "13812345678" matches, but "15412345678", "16012345678" and the
		// 10-digit "1381234567" do not.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobile);
		if (m.matches()) {
			// An exception from the request set-up is only printed; if it comes after
			// GetForgetPost has started the timer and shown progress, the handler's 10 second
			// message later shows the server error and hides the progress view.
			try {
				getIsNullPass(mobile, verify_code, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showToast("请输入正确的手机号码");
		}
	}

	/**
	 * @说明 检查密码是否为空格
	 */
	private void getIsNullPass(String mobile, String verify_code, String password) {
		if (Utils.check(password)) {
			showToast("不能输入空格");
		} else {
			try {
				GetForgetPost(mobile, verify_code, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * @说明 找回密码接口 <br>
	 */
	private void GetForgetPost(String mobile, String verify_code, String password) throws Exception {
		// The timer starts before the request, so the 10 second window includes the time spent
		// sending it. The flag is cleared first, so each request waits for its own answer.
		timeout = false;
		timeoutTest();
		showProgress();
		RequestParams params = new RequestParams();

		params.put("_session_key", sp.getSessionKey());
		params.put("mobile", mobile);
		params.put("verify_code", verify_code);
		// The password is sent as the Md5.En value of the trimmed text, not as typed; sp comes
		// from the parent activity.
		params.put("new_password", Md5.En(password));
		onPost(retrieveTeacherPassword, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				hideProgress();
				showToast(com.wk.teacher.R.string.request_error_prompt);
				timeout = true;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Status "0" means the reset worked, so the caller gets RESULT_OK and the screen
				// closes. Any other status is looked up in Constans.ERROR_CODE_MAP, with the
				// generic reset error text as the fallback. A reply without a status field throws
				// and shows the system error toast. The finally block sets timeout and hides
				// progress on all three paths.
				if (200 == statusCode) {
					try {
						String status = response.getString("status");
						if (status.equals("0")) {
							showToast(com.wk.teacher.R.string.resetpass_suss_promptss);
							setResult(RESULT_OK);
							finish();
						} else {
							showToast(
									Constans.ERROR_CODE_MAP.containsKey(status) ? Constans.ERROR_CODE_MAP.get(status)
											: getString(com.wk.teacher.R.string.resetpass_error_prompts));
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast(com.wk.teacher.R.string.system_error_prompt);
					} finally {
						timeout = true;
						hideProgress();
					}
				} else {
					// A success callback with a code other than 200 still counts as an answer, so
					// timeout is set here as well.
					timeout = true;
					showToast(com.wk.teacher.R.string.network_error_try_again);
					hideProgress();
				}
			}
		});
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

	@Override
	public void onCodeBtnClick() {
		String phone = et_forget_phone.getText().toString();
		if (phone != null && phone.length() > 0) {
			checkPhoneAndGetCode(phone);
		} else {
			showToast("手机号不能为空!");
		}
	}

	/**
	 * @说明 校验手机号后获取验证码
	 */
	private void checkPhoneAndGetCode(String phone) {
		if (StrUtils.isPhoneNum(phone)) {
			getVerificationCode(phone);
		} else {
			showToast("请输入正确的手机号码");
		}
	}
}
