/*
 * Base activity for screens that request a mobile verification code. onContentChanged binds the
 * getcode_btn button and forwards each click to a listener that the subclass must register with
 * setOnCodeBtnClickListener. A click with no listener throws. The subclass then calls
 * getVerificationCode, which disables the button, starts a one-second countdown on getCodeHandler
 * and posts the phone number with the session key. The countdown ending or a failed server status
 * restores the button and resets second to 90.
 */
package com.wk.teacher.https;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wk.teacher.R;
import com.wk.teacher.activity.BaseActivity;
import com.wk.teacher.config.Cons;
import com.wk.teacher.util.MyHttpUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class VerificationCodeActivity extends BaseActivity implements Cons {

	private static final int GETCODED = 0;
	private static final int GETCODING = 1;
	/**
	 * Countdown seconds left. It starts at 90 and is set back to 90 whenever the button is
	 * restored.
	 */
	private int second = 90;
	/** isGetCode: 获取验证码之后是否处于倒计时中 */
	private boolean isStart = true, isGetCode;
	private Thread getCodeing;

	private Button mCodeBtn;
	private OnCodeBtnClickListener mCodeBtnClickListener;

	/**
	 * The framework calls this once the content view is set, so findViewById can resolve the
	 * button here. The layout must contain getcode_btn or setOnClickListener fails.
	 */
	@Override
	public void onContentChanged() {
		mCodeBtn = (Button) findViewById(R.id.getcode_btn);
		mCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCodeBtnClickListener == null) {
					throw new NullPointerException(
							"You must implements OnCodeBtnClickListener and set!");
				} else {
					mCodeBtnClickListener.onCodeBtnClick();
				}
			}
		});

		super.onContentChanged();
	}

	public interface OnCodeBtnClickListener {
		void onCodeBtnClick();
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 *            手机号
	 */
	protected void getVerificationCode(String phone) {
		// When offline only a toast is shown: the button keeps its state and no countdown starts.
		boolean isConnected = MyHttpUtils.isNetworkConnected(this);
		if (!isConnected) {
			showToast(R.string.network_no_error_prompt);
		} else {

			mCodeBtn.setBackgroundResource(R.drawable.login_shape);
			mCodeBtn.setText("请等待(" + second + ")");
			mCodeBtn.setTextColor(Color.WHITE);
			mCodeBtn.setClickable(false);
			mCodeBtn.setEnabled(false);
			isGetCode = true;
			// The first tick comes one second later and each tick schedules the next. The text
			// therefore reads 90, 89, ... 0, and the button is restored on the tick after 0, about
			// 91 seconds in all.
			getCodeHandler.sendEmptyMessageDelayed(GETCODING, 1000);
			RequestParams params = new RequestParams();
			params.put("_session_key", sp.getSessionKey());
			params.put("mobile", phone);
			// The countdown starts before the request is sent, so it runs while the response is
			// pending.
			onPost(GET_CODE_BY_MOBILE_URL, params, new JsonHttpResponseHandler() {
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// Only status "0" counts as sent; any other status stops the countdown and
						// restores the button at once so the user can retry.
						if (response.getString("status").equals("0")) {
							showToast("验证码已经发到您的手机，请及时查收");
						} else {
							showToast("验证码发送失败，请重新再试");
							getCodeHandler.removeMessages(GETCODING);
							second = 90;
							isGetCode = false;
							mCodeBtn
									.setBackgroundResource(R.drawable.login_select);
							mCodeBtn.setText(R.string.forgetpassword);
							mCodeBtn.setTextColor(Color.WHITE);
							mCodeBtn.setClickable(true);
							mCodeBtn.setEnabled(true);
						}
					} catch (Exception e) {
						// A response without a status key throws JSONException, which is caught
						// here, and the countdown then keeps running.
						e.printStackTrace();
					}

				}
			});
		}
	}

	/** 倒计时：每秒更新按钮文字，结束后恢复按钮 */
	Handler getCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This branch is reached one tick after the text shows 0. It restores the same button
			// state that a failed send restores.
			if (second == 0) {
				second = 90;
				isGetCode = false;
				mCodeBtn.setBackgroundResource(R.drawable.login_select);
				mCodeBtn.setText(R.string.forgetpassword);
				mCodeBtn.setTextColor(Color.WHITE);
				mCodeBtn.setClickable(true);
				mCodeBtn.setEnabled(true);
			} else {
				second--;
				mCodeBtn.setText("请等待(" + second + ")");
				// Rescheduling from inside the handler keeps exactly one pending tick, which
				// removeMessages(GETCODING) cancels on a failed send.
				getCodeHandler.sendEmptyMessageDelayed(GETCODING, 1000);
			}
		}
	};

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			while (isGetCode) {
				Message message = new Message();
				message.what = GETCODING;
				try {
					Thread.sleep(1000);
					if (second == 0) {
						message.what = GETCODED;
						getCodeHandler.sendMessage(message);
						getCodeing.interrupt();
						getCodeing = null;
					} else {
						getCodeHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	protected void setOnCodeBtnClickListener(
			OnCodeBtnClickListener codeBtnClickListener) {
		mCodeBtnClickListener = codeBtnClickListener;
	}
}
