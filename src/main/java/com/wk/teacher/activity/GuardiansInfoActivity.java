/*
 * Shows one guardian's profile and offers call, chat and avatar-view actions. onCreate reads the
 * guardian id and an optional type flag from the intent, binds the views, then posts a request
 * with query id 30003. The Controller calls back into this activity through the Qry methods:
 * showSuggestMsg while loading, isSucceed on failure, and showResult with the parsed
 * CommonalityModel. showResult stores the guardian and student beans and fills the views. onClick
 * then reads those beans and mUrl for its actions. getIntentData and init must run before doQuery,
 * because the request reads guardianUserId and sharedPre.
 */
package com.wk.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.bean.ChatGuardianInfoBean;
import com.wk.teacher.bean.ChatStudentInfoBean;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.GroupMembersBean;
import com.wk.teacher.config.Cons;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.T;
import com.wk.teacher.view.RoundImageView;

public class GuardiansInfoActivity extends BaseActivity implements
		View.OnClickListener, Qry {

	private TextView tv_back_guardian_info, tv_title_guardian_info;
	private RoundImageView iv_avatar_guardian_info;
	private TextView tv_name_guardian_info;
	private TextView tv_who_guardian_guardian_info;
	private TextView tv_zhuxutong_num_guardian_info;
	private TextView tv_phone_num_guardian_info;
	private TextView tv_address_guardian_info;
	private LinearLayout ll_buttom_guardian_info,ll_phone_guardian_info,ll_send_message_guardian_info;
	/**
	 * Set only in showResult, so both stay null until a successful response carries them; the
	 * phone and chat handlers read chatGuardianInfoBean.
	 */
	private ChatGuardianInfoBean chatGuardianInfoBean;
	private ChatStudentInfoBean chatStudentInfoBean;

	private SharedPre sharedPre;
	/**
	 * guardianUserId is sent as the request's "account"; a non-null type makes the send-message
	 * row close this page instead of opening a chat.
	 */
	private String guardianUserId,type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guardian_info);

		getIntentData();
		init();
		doQuery();
	}

	private void init() {

		// Created here, before doQuery reads the school id from it.
		sharedPre = new SharedPre(this);
		tv_back_guardian_info = (TextView) findViewById(R.id.tv_back_guardian_info);
		tv_back_guardian_info.setText("返回");
		tv_back_guardian_info.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.nav_button_back_default, 0, 0, 0);
		tv_title_guardian_info = (TextView) findViewById(R.id.tv_title_guardian_info);
		iv_avatar_guardian_info = (RoundImageView) findViewById(R.id.iv_avatar_guardian_info);
		tv_name_guardian_info = (TextView) findViewById(R.id.tv_name_guardian_info);
		tv_who_guardian_guardian_info = (TextView) findViewById(R.id.tv_who_guardian_guardian_info);
		tv_zhuxutong_num_guardian_info = (TextView) findViewById(R.id.tv_zhuxutong_num_guardian_info);
		tv_phone_num_guardian_info = (TextView) findViewById(R.id.tv_phone_num_guardian_info);
		tv_address_guardian_info = (TextView) findViewById(R.id.tv_address_guardian_info);
		
		ll_buttom_guardian_info=(LinearLayout) findViewById(R.id.ll_buttom_guardian_info);
		ll_phone_guardian_info=(LinearLayout) findViewById(R.id.ll_phone_guardian_info);
		ll_send_message_guardian_info=(LinearLayout) findViewById(R.id.ll_send_message_guardian_info);
		

		tv_back_guardian_info.setOnClickListener(this);
		ll_phone_guardian_info.setOnClickListener(this);
		ll_send_message_guardian_info.setOnClickListener(this);
	}

	/**
	 * Fills every profile view from the two beans. mUrl is always overwritten with the avatar
	 * value, and the avatar click listener is attached only here, so avatar taps do nothing until
	 * data has arrived.
	 */
	private void setChatDataView(ChatGuardianInfoBean chatGuardianInfoBean,
			ChatStudentInfoBean chatStudentInfoBean) {
		String guardianAvatar = chatGuardianInfoBean.getUser_defined_avatar();
		// The image is loaded only for a non-empty URL; otherwise the view keeps whatever the
		// layout shows.
		if (guardianAvatar != null && !"".equals(guardianAvatar)) {
			ImageLoader.getInstance().displayImage(guardianAvatar,
					iv_avatar_guardian_info);
		}
		mUrl = guardianAvatar;
		iv_avatar_guardian_info.setOnClickListener(this);
		String guardianName = chatGuardianInfoBean.getUser_name();
		tv_name_guardian_info.setText(guardianName);
		String studentName = chatStudentInfoBean.getUser_name();
		String appellation = null;
		String roleCustomer = chatStudentInfoBean.getFamily_role_customer();
		// A custom role name from the student bean wins over the coded one. For example, an empty
		// custom role and family_role_name "2" give "妈妈", and the line reads "<student>的妈妈".
		if (roleCustomer != null && !roleCustomer.equals("")) {
			appellation = roleCustomer;
		} else {
			String roleName = chatStudentInfoBean.getFamily_role_name();
			if (roleName.equals("1")) {
				appellation = "爸爸";
			} else if (roleName.equals("2")) {
				appellation = "妈妈";
			} else if (roleName.equals("3")) {
				appellation = "爷爷";
			} else if (roleName.equals("4")) {
				appellation = "奶奶";
			} else if (roleName.equals("5")) {
				appellation = "姥爷";
			} else if (roleName.equals("6")) {
				appellation = "姥姥";
			}
		}
		tv_who_guardian_guardian_info.setText(studentName + "的" + appellation);
		String guardianId = chatGuardianInfoBean.getUser_id();
		// The guardian's user_id is what appears in the number field.
		tv_zhuxutong_num_guardian_info.setText(guardianId);
		String guardianMobile = chatGuardianInfoBean.getMobile();
		tv_phone_num_guardian_info.setText(guardianMobile);
		String guardianAddress = chatGuardianInfoBean.getAddress();
		tv_address_guardian_info.setText(guardianAddress);
		tv_title_guardian_info.setText("个人信息");
	}

	private void getIntentData() {
		Intent intent = getIntent();
		guardianUserId = intent.getStringExtra("guardianUserId");
		type = intent.getStringExtra("type");
	}
	
	@Override
	public void doQuery() {
		// Asks for the guardian by account within the current school, limited to the listed
		// fields, which are the ones setChatDataView and the chat handler read.
		RequestParams p = new RequestParams();
		p.put("account", guardianUserId);
		p.put("school_id", sharedPre.getSchoolId());
		p.put("fields", "user_id,user_name,mobile,address,user_defined_avatar");
		// This activity is passed both as context and as the Qry callback; 30003 is the id that
		// showResult checks.
		new Controller(this, this, true, true).onPost(new HttpQry(30003,
				Cons.getGuardianInfoChat, p));
	}

	@Override
	public void showSuggestMsg() {
		
		showProgressBar();
	}
	@Override
	public void isSucceed(int id, boolean isSucceed) {
		// On a failed request the bottom action bar is hidden, so call and chat cannot be tapped
		// without data.
		if (!isSucceed) {
			showToast("数据获取失败");
			ll_buttom_guardian_info.setVisibility(View.GONE);
		}
	}

	@Override
	public void showResult(int id, Object object) {
		// Only query 30003 is handled; a status of "0" is the success branch.
		if (id == 30003) {
			CommonalityModel commonalityModelLog = (CommonalityModel) object;
			if (commonalityModelLog.getStatus().equals("0")) {
				// A bean is replaced only when the response has one, so a missing bean keeps any
				// value already stored.
				if (commonalityModelLog.getChatGuardianInfoBean() != null) {
					chatGuardianInfoBean = commonalityModelLog.getChatGuardianInfoBean();
				}
				if (commonalityModelLog.getChatStudentInfoBean() != null) {
					chatStudentInfoBean = commonalityModelLog.getChatStudentInfoBean();
				}
				// The view is filled and the action bar shown only when both beans exist, as the
				// call and chat handlers rely on chatGuardianInfoBean being set.
				if (chatGuardianInfoBean != null&& chatStudentInfoBean != null) {
					setChatDataView(chatGuardianInfoBean, chatStudentInfoBean);
				}
				ll_buttom_guardian_info.setVisibility(chatGuardianInfoBean != null && chatStudentInfoBean != null ? View.VISIBLE : View.GONE);
			}else {
				showToast("数据获取失败");
				ll_buttom_guardian_info.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls are made as a pair to track time on this
		// page.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Holds the avatar URL set by setChatDataView; null until data arrives.
	 */
	private String mUrl;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_guardian_info:
			// 关闭页面退出
			ScreenManager.getScreenManager().goBlackPage();
			finish();
			break;
		case R.id.iv_avatar_guardian_info:
			// The single URL is wrapped in a one-item array under "url", with position "1".
			if (mUrl != null && mUrl.length() > 0) {
				Intent mIntent = new Intent(GuardiansInfoActivity.this,PhotoActivity.class);
				String[] url = { mUrl };
				mIntent.putExtra("url", url);
				mIntent.putExtra("position", "1");
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
			} else {
				T.showLong(this, "对不起！该用户没有没有设置头像!");
			}
			break;
		
		case R.id.ll_phone_guardian_info:
		    //回拨电话
			  Uri uri = Uri.parse("tel:"+chatGuardianInfoBean.getMobile());  
		      Intent intent = new Intent(Intent.ACTION_DIAL, uri); 
		      startActivity(intent);
		      break;
		      
		case R.id.ll_send_message_guardian_info:
			// Any non-null type, even an empty one, makes this button only close the page.
			if (null != type) {
				finish();
				return;
			}
			Bundle bundle = new Bundle();
			Intent intentChat=new Intent(GuardiansInfoActivity.this, ChatActivity.class);
			intentChat.putExtra("chatType", 1);
			// The chat title reuses the shown relation text, such as "<student>的妈妈".
			intentChat.putExtra("chat_title", tv_who_guardian_guardian_info.getText().toString());
			intentChat.putExtra("chat_name", chatGuardianInfoBean.getUser_name());
			// An open ChatActivity is finished first, so the new chat replaces it rather than
			// stacking on top of it.
			if (null != ChatActivity.activityInstance) {
				ChatActivity.activityInstance.finish();
			}
			// The guardian is packed as a type "1" member with an empty message and sent
			// serialized as "groupMembersBean", together with SingleChatMarker "2" and chatType 1.
			GroupMembersBean guardianMenber=new GroupMembersBean();
			guardianMenber.setType("1");
			guardianMenber.setUserId(chatGuardianInfoBean.getUser_id());
			guardianMenber.setUserName(chatGuardianInfoBean.getUser_name());
			guardianMenber.setUserAvatar(chatGuardianInfoBean.getUser_defined_avatar());
			guardianMenber.setUserPhone(chatGuardianInfoBean.getMobile());
			guardianMenber.setUserMessage("");
			guardianMenber.setUserAddress(chatGuardianInfoBean.getAddress());
			bundle.putSerializable("groupMembersBean", guardianMenber);
			intentChat.putExtra("SingleChatMarker", "2");
			intentChat.putExtras(bundle);
			ScreenManager.getScreenManager().StartPage(GuardiansInfoActivity.this,
					intentChat, true);
			// This page is closed after the chat starts, so back from the chat does not return
			// here.
			finish();
			break;	
		

		default:
			break;
		}
	}
}
