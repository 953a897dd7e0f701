/*
 * Shows one notification passed in through intent extras and lets the user agree to or refuse it.
 * onCreate finds the views, then fills them from the title, content, sign and url extras. A tap on
 * agree or refuse reads the id extra, sets decide_flag and posts it through doQuery. showResult
 * handles only responses for NotifUrlPath.decideAddId and passes the returned MessageStatus to
 * upDataView, which replaces the two buttons with a label showing the outcome.
 */
package com.wk.teacher.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.MessageStatus;
import com.wk.teacher.config.NotifUrlPath;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.view.CircleImageView;

/**
 * 消息详情处理页面
 */
public class MassageDetailsActivity extends BaseActivity implements
		View.OnClickListener, Qry {
	private TextView title_left_btn;
	private Button btn_arage; // 同意
	private Button btn_refuse; // 拒绝
	private TextView tv_sex;
	private TextView tv_eoopen_text;
	private TextView tv_massage_text;
	private TextView tv_handle_text;
	private CircleImageView iv_ImageView;
	private LinearLayout linear;
	private Button messageRemove;
	private TextView tv_text_child;

	/**
	 * Either "agree" or "refuse", set by onClick just before doQuery sends it.
	 */
	private String decide_flag = null;
	/**
	 * Read from the intent on every click; agree and refuse do nothing when it is empty or absent.
	 */
	private String id; // 通知 id
	private SharedPre mSharePre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_massage_detail);
		mSharePre = new SharedPre(this);
		initContentView();
		getIntentView();
	}

	private void getIntentView() {
		// Appending "" turns the extra into a non-null string before it is set as text.
		tv_text_child.setText(getIntent().getStringExtra("title") + "");
		tv_massage_text.setText(getIntent().getStringExtra("content") + "");
		String str = getIntent().getStringExtra("sign") + "";
		// The "处理人" label text is stripped from the sign extra so only the remainder is displayed.
		tv_handle_text.setText(str.replaceAll("处理人", ""));
		
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), iv_ImageView);
	}

	private void initContentView() {
		messageRemove = (Button) findViewById(R.id.messageRemove);
		linear = (LinearLayout) findViewById(R.id.linear);
		title_left_btn = (TextView) findViewById(R.id.title_left_btn);
		// The agree button uses the btn_login id, which onClick matches under the agree case.
		btn_arage = (Button) findViewById(R.id.btn_login);
		btn_refuse = (Button) findViewById(R.id.btn_refuse);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_eoopen_text = (TextView) findViewById(R.id.tv_eoopen_text);
		tv_massage_text = (TextView) findViewById(R.id.tv_massage_text);
		tv_handle_text = (TextView) findViewById(R.id.tv_handle_text);
		iv_ImageView = (CircleImageView) findViewById(R.id.iv_ImageView);
		tv_text_child = (TextView) findViewById(R.id.tv_text_child);

		title_left_btn.setOnClickListener(this);
		title_left_btn.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.nav_button_back_default, 0, 0, 0);
		btn_refuse.setOnClickListener(this);
		btn_arage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		id = getIntent().getStringExtra("id");
		switch (v.getId()) {
		case R.id.title_left_btn: // 返回按钮
			// Steps back through ScreenManager, then closes this screen.
			ScreenManager.getScreenManager().goBlackPage();
			finish();
			break;
		case R.id.btn_login: // 同意
			if (!TextUtils.isEmpty(id)) {
				decide_flag = "agree";
				doQuery();
			}
			break;
		case R.id.btn_refuse: // 拒绝
			if (!TextUtils.isEmpty(id)) {
				decide_flag = "refuse";
				doQuery();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void doQuery() {
		RequestParams params = new RequestParams();
		// manager is the app number from preferences; notification_id is the id read at the click.
		params.put("manager", mSharePre.getAppNum());
		params.put("decide_flag", decide_flag);
		params.put("notification_id", id);
		new Controller(this, this, true, true).onPost(new HttpQry(
				NotifUrlPath.decideAddId, NotifUrlPath.decideAdd, params));
	}

	@Override
	public void showSuggestMsg() {
		showProgressBar();
	}

	@Override
	public void isSucceed(int id, boolean isSucceed) {

	}

	/**
	 * 获取到的消息状态
	 */
	@Override
	public void showResult(int id, Object object) {
		CommonalityModel mCommonalityModel = (CommonalityModel) object;
		// Responses carrying any other request id are ignored.
		if (NotifUrlPath.decideAddId == id) {
			if (mCommonalityModel.getStatus() != null) {
				upDataView(mCommonalityModel.getMessageStatus());
			}
		}
	}

	/**
	 * 更新页面
	 */
	private void upDataView(MessageStatus status) {
		// A null status means no decision came back, which is shown as a failure toast.
		if (status != null) {
			if (!TextUtils.isEmpty(status.getStatus() + "")) {
				// 1 means agreed and 2 means refused; either hides the button row and shows the
				// result label. Any other value leaves the screen unchanged so the user can choose
				// again.
				if (status.getStatus() == 1) {
					linear.setVisibility(View.GONE);
					messageRemove.setText("已同意");
					messageRemove.setVisibility(View.VISIBLE);
				} else if (status.getStatus() == 2) {
					linear.setVisibility(View.GONE);
					messageRemove.setText("已拒绝");
					messageRemove.setVisibility(View.VISIBLE);
				}
			}
		} else {
			showToast("添加失败,请稍后再试");
		}
	}
}
