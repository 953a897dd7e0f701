/*
 * Shows one request message passed in through intent extras (content, sign, title, image url,
 * status) and picks the bottom area by status: "1" and "2" show an agreed or refused label, "3"
 * shows an add-school button, and any other non-empty status shows a handled label. Tapping the
 * add button opens AddSchoolActivity when a user name is stored, and PersonalInfoActivity
 * otherwise. The back button notifies ScreenManager and finishes.
 */
package com.wk.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.teacher.R;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.view.CircleImageView;

public class AgareActivity extends BaseActivity implements View.OnClickListener {
	private SharedPre mSharePre;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agere);
		// Order matters: views must be bound before getIntentView fills them, and mSharePre must
		// exist before it because status "3" reads the stored school id.
		this.initContentView();
		mSharePre = new SharedPre(this);
		this.getIntentView();
	}

	private void getIntentView(){
		// Appending "" means a missing extra is shown as the text "null".
		tv_massage_text.setText(getIntent().getStringExtra("content") + "");
		tv_handle_text.setText(getIntent().getStringExtra("sign") + "");
		tv_text_child.setText(getIntent().getStringExtra("title") + "");
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), iv_ImageView);
		// A null or empty status skips the whole branch, leaving both layouts with their
		// layout-file visibility.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("status"))){
			if("2".equals(getIntent().getStringExtra("status"))){
				linear.setVisibility(View.VISIBLE);
				linear_btn.setVisibility(View.GONE);
				messageRemove.setText("已拒绝");
			}else if("1".equals(getIntent().getStringExtra("status"))){
				linear.setVisibility(View.VISIBLE);
				linear_btn.setVisibility(View.GONE);
				messageRemove.setText("已同意");
			}else if ("3".equals(getIntent().getStringExtra("status"))) {
				linear.setVisibility(View.GONE);
				linear_btn.setVisibility(View.VISIBLE);
				btn_add.setText("添加学校");
				// With no stored school id (length 0) the button stays enabled; once a school id
				// is saved, the button row is hidden and the button is disabled and greyed as
				// well.
				if(mSharePre.getSchoolId().length() <= 0){
					linear_btn.setVisibility(View.VISIBLE);
					btn_add.setText("添加学校");
					btn_add.setEnabled(true);
				}else{
					linear_btn.setVisibility(View.GONE);
					btn_add.setTextColor(getResources().getColor(R.color.black));
					btn_add.setBackgroundResource(R.drawable.button_disable);
					btn_add.setEnabled(false);
				}
				tv_text_child.setText(getIntent().getStringExtra("title") + "");
			}else {
				linear.setVisibility(View.VISIBLE);
				linear_btn.setVisibility(View.GONE);
				messageRemove.setText("已处理");
		}
		}
		// These calls overwrite the texts set at the top; only the sign text differs, with every
		// "处理人" removed from it.
		tv_massage_text.setText(getIntent().getStringExtra("content") + "");
		String str = getIntent().getStringExtra("sign") + "";
		tv_handle_text.setText(str.replaceAll("处理人", ""));
		tv_text_child.setText(getIntent().getStringExtra("title") + "");
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), iv_ImageView);
	}
	
	private CircleImageView iv_ImageView;
	private TextView tv_text_child;
	private TextView tv_sex;
	private TextView tv_handle_text;
	private TextView tv_massage_text;
	private LinearLayout linear_btn;
	private TextView title_left_btn;
	private Button btn_add;
	private TextView tv_text_id;
	private TextView messageRemove;
	private LinearLayout linear;

	private void initContentView() {
		tv_text_id= (TextView) findViewById(R.id.tv_text_id);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		linear = (LinearLayout) findViewById(R.id.linear);
		linear_btn = (LinearLayout) findViewById(R.id.linear_btn);
		messageRemove = (TextView) findViewById(R.id.messageRemove);
		title_left_btn = (TextView) findViewById(R.id.title_left_btn);
		title_left_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_button_back_default, 0, 0, 0);
		title_left_btn.setOnClickListener(this);
		iv_ImageView = (CircleImageView) findViewById(R.id.iv_ImageView);
		tv_text_child= (TextView) findViewById(R.id.tv_text_child);
		tv_sex= (TextView) findViewById(R.id.tv_sex);
		tv_handle_text= (TextView) findViewById(R.id.tv_handle_text);
		tv_massage_text= (TextView) findViewById(R.id.tv_massage_text);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_left_btn:
			ScreenManager.getScreenManager().goBlackPage();
			finish();
			break;
		case R.id.btn_add:
			// A stored user name is required before adding a school; without one the user is told
			// to complete their profile and sent to that screen.
			if(!TextUtils.isEmpty(mSharePre.getUserName())){
			Intent intent = new Intent();
			intent.setClass(AgareActivity.this, AddSchoolActivity.class);
			ScreenManager.getScreenManager().StartPage(this, intent, true);
			}else{
				showToast("请完善个人资料");
				Intent intent = new Intent();
				intent.setClass(AgareActivity.this, PersonalInfoActivity.class);
				ScreenManager.getScreenManager().StartPage(this, intent, true);
			}
			break;
		}

	}

}
