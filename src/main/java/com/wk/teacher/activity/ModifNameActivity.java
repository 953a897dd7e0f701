/*
 * Edits either the teacher's name or the teacher's sex, and the "title" intent extra picks which.
 * With the name-edit title it shows a text field filled from sp. With any other title it shows a
 * sex label, set from the "sex" extra and changed through a two-option popup. The right title-bar
 * button validates the input and calls doQuery, which posts only the changed field along with the
 * session key and account. showResult reads the response status: on "0" it stores the new value in
 * sp, broadcasts an update and closes, and otherwise it shows a failure toast.
 */
package com.wk.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.config.Cons;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.util.Utils;
import com.wk.teacher.view.TitleBarView;

public class ModifNameActivity extends BaseActivity implements Cons,
		OnClickListener, Qry {

	private TitleBarView mTitleBarView;
	private EditText nameEditText;
	private ImageView deleteImageView;
	/**
	 * Kept so the submit handler can compare the sex label with the original "sex" extra.
	 */
	private Intent upIntent;
	/**
	 * Acts as the mode switch, compared with equals in onCreate, submit, doQuery and showResult,
	 * so the "title" extra must be present.
	 */
	private String title;
	private LinearLayout modif_name_layout;
	/**
	 * Built anew each time the sex label opens it, and set to null by its own touch listener after
	 * dismissal.
	 */
	private PopupWindow popupwindows;
	private TextView modif_name_new_sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modif_name);
		upIntent = getIntent();
		title = upIntent.getStringExtra("title");
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		nameEditText = (EditText) findViewById(R.id.modif_name_new_name);
		modif_name_new_sex = (TextView) findViewById(R.id.modif_name_new_sex);
		modif_name_new_sex.setOnClickListener(this);
		deleteImageView = (ImageView) findViewById(R.id.modif_name_delete_text_Image);
		deleteImageView.setOnClickListener(clearListener);
		modif_name_layout = (LinearLayout) findViewById(R.id.modif_name_layout);
		nameEditText.setText(sp.getUserName());
		// Moving the selection to the end puts the cursor after the prefilled name; the clear icon
		// is shown here only when a name was prefilled.
		CharSequence text = nameEditText.getText();
		if (text.length() > 0) {
			deleteImageView.setVisibility(View.VISIBLE);
		}
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitleBarView.setBtnRightText(R.string.submit);
		mTitleBarView.setBtnLeft(R.string.cancel);
		mTitleBarView.setTitleText(title);
		if (title.equals("修改姓名")){
			modif_name_layout.setVisibility(View.VISIBLE);
			modif_name_new_sex.setVisibility(View.GONE);
		} else {
			modif_name_layout.setVisibility(View.GONE);
			modif_name_new_sex.setVisibility(View.VISIBLE);
			modif_name_new_sex.setText(upIntent.getStringExtra("sex"));
		}
		mTitleBarView.setBtnLeftOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifNameActivity.this.finish();
			}
		});

		mTitleBarView.setBtnRightOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (title.equals("修改姓名")){
					if (checkName()) {
						doQuery();
					}
				} else {
					// In sex mode, submitting is refused while the label still matches the
					// original extra. For example, extra "男" and label "男" give the toast asking
					// the user to change it.
					if (upIntent.getStringExtra("sex").equals(modif_name_new_sex.getText().toString())){
						showToast("请您修改性别!");
					} else {
						doQuery();
					}
				}
			}
		});
		
		nameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This only warns at 30 or more characters; nothing here trims the text.
				if (s.length() >= 30){
					showToast("最多输入30个汉字");
				}
				if (s.length() > 0){
					deleteImageView.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the icon's space in the layout, so the
					// field does not shift.
					deleteImageView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private View.OnClickListener clearListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			nameEditText.setText("");
		}
	};

	/**
	 * Trims first, so leading and trailing spaces alone pass. It then checks for empty,
	 * Utils.check and StrUtils.isNotLegal in that order, shows the toast of the first check that
	 * fails, and returns true only when all pass.
	 */
	private boolean checkName(){
		boolean valid = false;
		String name = nameEditText.getText().toString().trim();
		if ("".equals(name)) {
			showToast("姓名不能为空");
		} else if (Utils.check(name)) {
			showToast("姓名不能含有空格");
		} else if (StrUtils.isNotLegal(name)) {
			showToast("姓名不能包含特殊字符");
		} else {
			valid = true;
		}
		return valid;
		
	}
	
	/**
	 * Builds a focusable popup as wide as the screen from popview_item. Its two text views supply
	 * the choices: tapping one copies its text into the sex label and dismisses the popup.
	 */
	public void initmPopupWindowView() {
		View customView = getLayoutInflater().inflate(R.layout.popview_item,
				null, false);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// 宽度占满屏幕,高度自适应
		popupwindows = new PopupWindow(customView, width,
				LayoutParams.WRAP_CONTENT);
		popupwindows.setFocusable(true);
		// A touch on the popup's view dismisses it and clears the field. Returning false leaves
		// the touch unconsumed.
		customView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindows != null && popupwindows.isShowing()) {
					popupwindows.dismiss();// 关闭
					popupwindows = null;
				}
				return false;
			}
		});

		TextView tv1 = (TextView) customView.findViewById(R.id.tv1);
		TextView tv2 = (TextView) customView.findViewById(R.id.tv2);
		tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				modif_name_new_sex.setText(tv1.getText().toString());
				popupwindows.dismiss();
			}
		});
		tv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				modif_name_new_sex.setText(tv2.getText().toString());
				popupwindows.dismiss();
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
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.modif_name_new_sex:
			if (popupwindows != null && popupwindows.isShowing()) {
				popupwindows.dismiss();
			} else {
				initmPopupWindowView();
				popupwindows.showAsDropDown(v, 0, 0);
			}
			break;
		}
	}

	@Override
	public void doQuery() {
		RequestParams params = new RequestParams();
		params.put("_session_key", sp.getSessionKey());
		params.put("account", sp.getAppNum());
		if (title.equals("修改姓名")){
			// Every space is removed, not just the ends, so "Li Ming " is sent as "LiMing".
			params.put("user_name", nameEditText.getText().toString().replaceAll(" ", ""));
		} else {
			// The label text "男" maps to 1, and any other text maps to 2.
			if (modif_name_new_sex.getText().toString().equals("男")){
				params.put("user_sex", 1);
			} else {
				params.put("user_sex", 2);
			}
		}
		new Controller(this, this, true, true).onPost(new HttpQry(
				90003, MODIFY_TEACHER_INFO_URL, params));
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
		// Status "0" means success; any other status only gives a toast.
		CommonalityModel commonalityModelLog = (CommonalityModel) object;
		if (commonalityModelLog.getStatus().equals("0")) {
			if (title.equals("修改姓名")){
				showToast("姓名修改成功");
				Intent intent = new Intent();
				intent.setAction("com.wk.ModifName.Update");
				sendBroadcast(intent);
				// Saved in the same space-stripped form that doQuery sent.
				sp.saveUserName(nameEditText.getText().toString().trim().replaceAll(" ", ""));
				finish();
			} else {
				showToast("性别修改成功");
				// Stores the label text itself, such as "男", not the 1 or 2 that was sent.
				sp.saveUserSex(modif_name_new_sex.getText().toString());
				finish();
				sendBroadcast(new Intent("action.wk.teacher.com.WantRefreshReceiver"));
			}
		} else {
			if (title.equals("修改姓名")){
				showToast("姓名修改失败");
			} else {
				showToast("性别修改失败");
			}
		}
	}
}
