/*
 * Login screen that checks an account and password, posts them to the teacher login endpoint and,
 * on success, stores the returned profile and opens the main screen. onCreate wires the views and
 * then fills them from the saved account list, which also builds the drop-down of saved accounts.
 * That popup exists only when a list was saved, so the drop-down click checks for it first. Login
 * runs from onClick to getCheckMassage to doQuery, and the Controller calls back showSuggestMsg
 * when the request starts and showResult with the parsed CommonalityModel. The account and
 * password fields hold the values last checked, and both doQuery and showResult read them.
 */
package com.wk.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.adapter.PopAdapter;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.LoginResult;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.Constans;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.hx.HXSDKHelper;
import com.wk.teacher.util.FileUtil;
import com.wk.teacher.util.Md5;
import com.wk.teacher.util.MyHttpUtils;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.view.MListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Cons, Qry {
	private TextView tv_forgetpassword;
	private TextView tv_registerpassword;
	private Button btn_login;
	private EditText et_username;
	private EditText et_password;
	private RelativeLayout iv_cleckname;
	/**
	 * Trimmed account text captured by getCheckMassage; doQuery sends it and showResult saves it,
	 * so both depend on a prior check.
	 */
	private String account;
	/**
	 * Raw password, not trimmed, so leading or trailing spaces count toward the 6–16 length rule
	 * and are hashed as typed.
	 */
	private String password;
	/**
	 * Request code for the forgot-password screen, matched in onActivityResult.
	 */
	private final static int FIND_PWD = 2;
	private Intent intent = null;
	/**
	 * Separate preferences helper, used here only to reset the saved class name and id after
	 * login; sp holds the login data.
	 */
	private SharedPre mSharedPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mastCloseActiviy = this;
		mSharedPre = new SharedPre(this);
		initContent();
		// Must run after initContent, because it writes into the edit texts found there.
		getUserInfo();
	}

	/**
	 * 初始化控件
	 */
	private void initContent() {
		tv_forgetpassword = (TextView) findViewById(R.id.tv_forgetpassword);
		tv_registerpassword = (TextView) findViewById(R.id.tv_registerpassword);
		btn_login = (Button) findViewById(R.id.btn_login);

		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		iv_cleckname = (RelativeLayout) findViewById(R.id.iv_cleckname);
		iv_cleckname.setOnClickListener(this);
		tv_forgetpassword.setOnClickListener(this);
		tv_registerpassword.setOnClickListener(this);
		btn_login.setOnClickListener(this);

		et_username.setInputType(InputType.TYPE_CLASS_NUMBER); // 设置登录输入类型为数字型
		et_username.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Clearing the account also clears the password, so a filled-in password
						// never stays paired with an account typed from scratch.
						String text = et_username.getText().toString()
								.trim();
						if (text == null || text.equals("")) {
							et_password.setText("");
							et_username.setGravity(-20);
						} else {
							et_username.setGravity(Gravity.CENTER);
						}

					}
				});
		et_password.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						String text = et_password.getText().toString()
								.trim();
						if (text == null || text.equals("")) {
							et_password.setGravity(-20);
						} else {
							et_password.setGravity(Gravity.CENTER);
						}

					}
				});

	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (HXSDKHelper.getInstance().isLogined()) {
			EMChatManager.getInstance().logout(); // 退出环信登录
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_cleckname:
				if(popupWindow != null){
					showAsDropDown(iv_cleckname);
				}
				break;
			case R.id.btn_login:
				boolean network = MyHttpUtils
						.isNetworkConnected(LoginActivity.this);
				if (!network) {
					showToast(R.string.network_no_error_prompt);
				} else {
					getCheckMassage();
				}
				break;
			case R.id.tv_forgetpassword:
				intent = new Intent(LoginActivity.this, ForgetpassActivity.class);
				startActivityForResult(intent, FIND_PWD);
				break;
			case R.id.tv_registerpassword:
				intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent); // 跳转到注册的页面
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful reset the filled-in password is out of date, so it is cleared and the
		// account is kept.
		if (requestCode == FIND_PWD && resultCode == RESULT_OK) {
			et_password.setText("");
		}
	}

	/**
	 * 表单验证
	 */
	private void getCheckMassage() {
		account = et_username.getText().toString().trim(); // 获取账号
		password = et_password.getText().toString(); // 获取密码
		// Checks run in order: account, then password present, then password length, so only the
		// first failing rule is shown; e.g. an empty account with a 3-character password reports
		// only the missing username.
		if (account != null && account.length() > 0) {
			if (password != null && password.length() > 0) {
				// Bounds are inclusive: 6 and 16 characters pass, 5 or 17 do not.
				if (password.length() >= 6 && password.length() <= 16) {
					doQuery();
				} else {
					showToast("请输入６－１６位密码");
				}
			} else {
				showToast("请输入密码");
			}
		} else {
			showToast("请输入用户名");
		}
	}

	@Override
	public void doQuery() {
		RequestParams params = new RequestParams();
		params.put("account", account);
		// An 11-character account is sent as type 2 and anything else as type 1; e.g.
		// "13800000000" gives 2 and "12345" gives 1.
		if (account.length() == 11) {
			params.put("account_type", 2);
		} else {
			params.put("account_type", 1);
		}
		params.put("_session_key", sp.getSessionKey());
		try {
			// Only the digest from Md5.En is sent; if it throws, the request still goes out with
			// no password field.
			params.put("password", Md5.En(password));
		} catch (IOException e) {
			e.printStackTrace();
		}
		params.put(
				"fields",
				"user_name,user_avatar,user_defined_avatar,mobile,address,mail,user_id,birthday");
		// The Controller posts with request id 90001 and reports back through showSuggestMsg and
		// showResult on this activity.
		new Controller(this, this, true, true).onPost(new HttpQry(
				90001, TEACHER_ACCOUNT_LOGIN, params));

	}

	// 请求开始时
	@Override
	public void showSuggestMsg() {
		showProgressBar(this);
	}

	@Override
	public void isSucceed(int id, boolean isSucceed) {

	}

	// 返回的数据集合
	@Override
	public void showResult(int id, Object object) {
		// Cached avatar images on disk and in memory are dropped before the status is checked, so
		// they are cleared on a failed login as well.
		FileUtil.delFile(sp.getImageName());// 清楚磁盘缓存图片
		bitmapUtils.clearCache(); // 清楚内存缓存旧的图片
		CommonalityModel commonalityModelLog = (CommonalityModel) object;
		String status = commonalityModelLog.getStatus();
		// "0" means success; any other status is looked up in ERROR_CODE_MAP, and an unknown code
		// falls back to the message stored under "-100".
		if (status.equals("0")) {
			saveUserInfo(account, password);
			sp.saveLogin(account, password);
			LoginResult loginResult = commonalityModelLog.getLoginResult();
			sp.saveLoginInfo(loginResult.userId, loginResult.userName,
					loginResult.userDefineAvatar, loginResult.userAvatar,
					loginResult.mobile, loginResult.address, loginResult.mail,
					loginResult.birthday, loginResult.sessionKey);

			// Class selection is reset so the main screen starts with no class chosen.
			mSharedPre.saveClassName("");
			mSharedPre.saveClassId("");

			intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			// finish only schedules closing, so this flag is still written.
			sp.saveIslog(true);
		} else {
			showToast(Constans.ERROR_CODE_MAP.containsKey(status) ? Constans.ERROR_CODE_MAP
					.get(status) : Constans.ERROR_CODE_MAP.get("-100"));
		}
	}

	/**
	 * 获取账号信息
	 */
	private void getUserInfo() {
		// The saved string is a comma-separated list of "account=password" entries; the first
		// entry fills the fields, e.g. "a=1,b=2" fills a and 1 and lists both in the popup.
		String userInfoStr = sp.getAccountInfo();
		if (!StrUtils.isNull(userInfoStr)) {
			String[] userInfos = userInfoStr.split(",");
			String[] userInfo = userInfos[0].split("=");
			et_username.setText(userInfo[0]);
			et_password.setText(userInfo[1]);
			
			// Wrapped in an ArrayList because Arrays.asList is fixed-size and changeSaveInfo
			// removes from this list.
			popuWindonInit(new ArrayList<String>(Arrays.asList(userInfos)));
		}
	}
	
	/**
	 * Removes one saved account and rewrites the stored string. The list is the same instance the
	 * popup adapter shows, so the removal is visible there too. Example: ["a=1","b=2","c=3"] with
	 * position 0 builds ",b=2,c=3", strips the leading comma to "b=2,c=3" and fills the fields
	 * with b and 2.
	 */
	public void changeSaveInfo(int position,List<String> mAccounts){
		mAccounts.remove(position);
		String accountStr = "";
		for (int i = 0; i < mAccounts.size(); i++) {
			if ( i == 0) {
				String[] userInfo = mAccounts.get(0).split("=");
				et_username.setText(userInfo[0]);
				et_password.setText(userInfo[1]);
			}
			accountStr += "," + mAccounts.get(i);
		}
		// An empty result means no accounts remain, so the fields are cleared and an empty string
		// is saved.
		if(!StrUtils.isNull(accountStr)){
			accountStr = accountStr.substring(1);
		}else{
			et_username.setText("");
			et_password.setText("");
		}
		
		sp.saveAccountInfo(accountStr);
	}
	
	private PopupWindow popupWindow = null;
	/**
	 * 用户登录列表
	 */
	public void popuWindonInit(final List<String> list){
		View view = LayoutInflater.from(this).inflate(R.layout.layout_popmenu,
				null);
		MListView listView = (MListView) view.findViewById(R.id.popmenu);
		PopAdapter popAdapter = new PopAdapter(this, list);
		popAdapter.setOnSaveUserInfoChanger(new PopAdapter.OnSaveUserInfoChanger() {
			@Override
			public void saveUserInfoChanger(int position) {
				
				String userInfoStr = sp.getAccountInfo();
				// Deletion goes ahead only while a stored string exists.
				if (!StrUtils.isNull(userInfoStr)) {
					String[] userInfos = userInfoStr.split(",");
					userInfos[position].split("=");
					changeSaveInfo(position,list);
				}
			}
		});
		listView.setAdapter(popAdapter);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		popupWindow = new PopupWindow(view,width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable lets the popup close on outside touches together with
		// setOutsideTouchable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				String[] account = list.get(position).split("=");
				et_username.setText(account[0]);
				et_password.setText(account[1]);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Requires popuWindonInit to have run first; onClick checks popupWindow before calling this.
	 * The popup opens 10 px to the right of the anchor.
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent, 10, 0);
		popupWindow.setFocusable(true);// 此处一定要加上，否则listview无法获得焦点
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();// 刷新popupWindow
	}
}
