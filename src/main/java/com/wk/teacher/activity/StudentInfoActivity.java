/*
 * Loads one student's details for the current school with a POST of the "id" extra, school id and
 * session key, then fills in name, avatar, class and one row per guardian. Guardian fields are
 * shared: the response loop leaves the last guardian's id, name, avatar, mobile and chat title in
 * them, and each row restores its own copies when tapped. The bottom call and message buttons and
 * the popup callbacks all read those shared fields, so they act on the last guardian loaded or the
 * last row tapped. Request failures, non-200 replies and parse errors hide the bottom bar and stop
 * the avatar from opening.
 */
package com.wk.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.bean.GroupMembersBean;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.Constans;
import com.wk.teacher.util.MyHttpUtils;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.util.T;
import com.wk.teacher.view.CircleImageView;
import com.wk.teacher.view.PopupWindows;
import com.wk.teacher.view.TitleBarView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentInfoActivity extends BaseActivity implements View.OnClickListener,
		PopupWindows.OnButtonClickListener, Cons {

	private LinearLayout sutdentParentLayout;
	private TextView nameTextView;
	private TextView schoolTextView;
	private TextView classTextView;
	private LinearLayout layout_shool_bottom;
	private TextView tv_student_info_call, tv_student_info_message;

	private CircleImageView imagRoundImageView;
	private LinearLayout imageLayout;
	private static final int TAKE_PICTURE = 1;
	private String path = "";
	/**
	 * Avatar address from the response; stays null until a load succeeds, which makes the avatar
	 * tap show a notice instead of opening the viewer.
	 */
	private String url;

	private TitleBarView mTitleBarView;
	/**
	 * Number of the current guardian; starts empty and is overwritten for each guardian parsed and
	 * on each row tap.
	 */
	private String mobile = "";
	private String userName = "";
	private String chatTitle;
	private String guardianId;
	private String guardianName;
	private String guardianAvatar;
	private String familyRoleName;
	private String familyRoleCustomer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_info);

		init();
		// init must run first, since the response handler writes into the views it looks up.
		sendRequest();
	}

	private void init() {

		nameTextView = (TextView) this.findViewById(R.id.student_name);
		schoolTextView = (TextView) this.findViewById(R.id.student_school);
		schoolTextView.setText(sp.getSchoolName());
		classTextView = (TextView) this.findViewById(R.id.student_class);
		((TextView) this.findViewById(R.id.student_info_back))
				.setOnClickListener(this);

		imagRoundImageView = (CircleImageView) this
				.findViewById(R.id.student_image);
		imagRoundImageView.setOnClickListener(this);
		sutdentParentLayout = (LinearLayout) this
				.findViewById(R.id.student_parent_layout);
		layout_shool_bottom = (LinearLayout) this
				.findViewById(R.id.layout_shool_bottom);
		tv_student_info_call = (TextView) findViewById(R.id.tv_student_info_call);
		tv_student_info_call.setOnClickListener(this);
		tv_student_info_message = (TextView) findViewById(R.id.tv_student_info_message);
		tv_student_info_message.setOnClickListener(this);
	}

	/***
	 * 访问网络
	 */
	private void sendRequest() {
		showProgress();
		RequestParams params = new RequestParams();
		params.put("account", this.getIntent().getStringExtra("id"));
		params.put("school_id", sp.getSchoolId());
		params.put("_session_key", sp.getSessionKey());
		MyHttpUtils.post(GET_STUDENT_DETAILS, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						hideProgress();
						showToast(R.string.request_error_prompt);
						layout_shool_bottom.setVisibility(View.GONE);
						imagRoundImageView.setClickable(false);
					}

					// Forwards to the JSONObject overload; the Throwable in third place and the
					// cast select it, so both failure paths react alike.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A reply that is not JSON, such as an error page, fails the same way.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						hideProgress();
						if (200 == statusCode) {
							try {
								String status = response.getString("status");
								// Content is shown only for status "0"; any other status leaves
								// the screen unfilled without a message. Missing keys make
								// getString or getJSONObject throw JSONException, caught below.
								if (status.equals("0")) {
									JSONObject jb = response
											.getJSONObject("data");

									JSONObject personal = jb
											.getJSONObject("personal");
									userName = personal.getString("user_name");
									nameTextView.setText(StrUtils.setMaxLength(
											userName, 8));
									String userAvatar = personal
											.getString("user_defined_avatar");
									// Kept even when empty, so the avatar tap can tell there is no
									// picture.
									url = userAvatar;
									if (userAvatar != null
											&& userAvatar.length() > 0) {
										ImageLoader instance = ImageLoader
												.getInstance();
										instance.displayImage(userAvatar,
												imagRoundImageView);
									}
									JSONArray guardArray = jb
											.getJSONArray("guardian");
									int guardArrayLenght = guardArray.length();

									// Adds a divider above the first row only when guardians
									// exist; createLayoutView adds one after each row, so two
									// guardians give line, row, line, row, line.
									if (guardArrayLenght > 0) {
										sutdentParentLayout
												.addView(createLine());
									}
									for (int i = 0; i < guardArrayLenght; i++) {
										JSONObject guardjb = guardArray
												.getJSONObject(i);
										guardianId = guardjb
												.getString("guardian_id");
										guardianName = guardjb
												.getString("user_name");
										guardianAvatar = guardjb
												.getString("user_defined_avatar");
										familyRoleName = guardjb
												.getString("family_role_name");;
										familyRoleCustomer = guardjb
												.getString("family_role_customer");
										String role = "";
										// A custom role wins over the mapped family_role_name; if
										// neither yields text the role stays empty.
										if(!StrUtils.isNull(familyRoleCustomer)){
											role = familyRoleCustomer;
										} else if(Constans.FAMILY_ROLE_NAME_MAP.containsKey(familyRoleName)){
											role = Constans.FAMILY_ROLE_NAME_MAP.get(familyRoleName);
										}
										mobile = guardjb.getString("mobile");
										// createLayoutView reads userName, which is why the
										// student's name is parsed before this loop.
										createLayoutView(guardianName, role,
												guardianAvatar);

									}
									JSONArray classArray = jb
											.getJSONArray("class");
									int classArrayLenght = classArray.length();

									// Each pass replaces the label, so only the last class shows;
									// classes "A" then "B" leave "B " with its trailing space.
									for (int i = 0; i < classArrayLenght; i++) {
										JSONObject classjb = classArray
												.getJSONObject(i);
										String classnName = classjb
												.getString("class_name");

										classTextView.setText(classnName
												+ " ");

									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
								// A parse error keeps whatever views were already filled but hides
								// the call/message bar and disables the avatar tap.
								layout_shool_bottom.setVisibility(View.GONE);
								imagRoundImageView.setClickable(false);
							}

						} else {
							showToast("获取数据失败");
							layout_shool_bottom.setVisibility(View.GONE);
							imagRoundImageView.setClickable(false);
						}

						super.onSuccess(statusCode, headers, response);
					}
				});

	}

	@Override
	public void onClick(View v) {
		int tempId = v.getId();
		Intent intent = new Intent();
		switch (tempId) {
		case R.id.student_info_back:
			ScreenManager.getScreenManager().goBlackPage();

			this.finish();
			break;

		case R.id.student_image:
			// Opens the viewer with the single avatar address wrapped in a one-element array.
			if (url != null && url.length() > 0) {
				intent.setClass(this, PhotoActivity.class);
				intent.putExtra("url", new String[] { url });
				intent.putExtra("position", "1");
				intent.putExtra("flgs", "flgs");
				startActivity(intent);
			} else {
				T.showLong(this, "对不起！该用户没有上传图像!");
			}
			break;
		case R.id.tv_student_info_call:
			// 打电话
			if(!StrUtils.isNull(mobile)){
				// ACTION_DIAL opens the dialer with the trimmed number filled in, leaving the user
				// to place the call.
				Uri uri = Uri.parse("tel:" + mobile.trim());
				intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			} else {
				showToast("无联系电话");
			}
			break;
		case R.id.tv_student_info_message:
			// Reuses the popup's message handler, so the bottom button and the popup start the
			// same chat.
			setOnphotoClickListener(v);
			break;
		default:
			break;
		}

	}

	/**
	 * 创建线
	 */
	private View createLine() {
		View v = new View(this);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		v.setBackgroundColor(getResources().getColor(R.color.split_line));
		return v;
	}

	/***
	 * 创建界面
	 */
	@SuppressLint("NewApi")
	private View createLayoutView(String name, String job, String iamge) {
		View v = LayoutInflater.from(this).inflate(R.layout.layout_list_item,
				null);
		// Converts 20dp and 10dp to pixels for the current screen; at density 2.0 that is 40px
		// left padding and 20px on the other sides.
		int px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, getResources().getDisplayMetrics());
		int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());
		v.setPadding(px1, px2, px2, px2);
		CircleImageView cImage = (CircleImageView) v
				.findViewById(R.id.layout_info_image);
		TextView nameText = (TextView) v.findViewById(R.id.layout_name);
		nameText.setText(name);
		TextView jobText = (TextView) v.findViewById(R.id.layout_course_name);
		// With job "B" and student "A" the label and chat title become "A的B"; without a job the
		// label keeps its layout text and the chat title is the student's name alone.
		if (!StrUtils.isNull(job)) {
			jobText.setText(userName + "的" + job);
			chatTitle = userName + "的" + job;
		} else {
			chatTitle = userName;
		}
		if (!StrUtils.isNull(iamge)) {
			bitmapUtils.display(cImage, iamge);
		} else {
			cImage.setImageResource(R.drawable.photo_default);
		}

		sutdentParentLayout.addView(v);
		sutdentParentLayout.addView(createLine());
		// Freezes this guardian's values, which the shared fields hold only until the next loop
		// pass overwrites them.
		final String rowId = guardianId, rowName = guardianName, rowAvatar = guardianAvatar, rowMobile = mobile, rowTitle = chatTitle;

		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 打电话/发消息给这一行的监护人
				guardianId = rowId; guardianName = rowName; guardianAvatar = rowAvatar; mobile = rowMobile; chatTitle = rowTitle;
				// Restores this row's guardian into the shared fields before the popup appears,
				// since this activity's popup callbacks read those fields.
				PopupWindows pw =new PopupWindows();
				pw.getPopupWindows(StudentInfoActivity.this, v,"打电话","发消息");
				pw.setOnButtonClickListener(StudentInfoActivity.this);
			}
		});
		return v;
	}

	/**
	 * Same dial step as the bottom call button, applied to the guardian stored by the load or the
	 * last row tap.
	 */
	@Override
	public void setOnCameraClickListener(View v) {
		// 打电话
		if(!StrUtils.isNull(mobile)){
			Uri uri = Uri.parse("tel:" + mobile.trim());
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		} else {
			showToast("无联系电话");
		}
		
	}

	@Override
	public void setOnphotoClickListener(View v) {
		// 发消息
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("chatType", 1);
		intent.putExtra("chat_title",chatTitle);
		// chat_title names the guardian relation and chat_name carries the student's name; the
		// guardian goes inside a GroupMembersBean with blank message and address.
		intent.putExtra("chat_name",userName);
		GroupMembersBean groupMembersBean= new GroupMembersBean();
		groupMembersBean.setType("1");
		groupMembersBean.setUserId(guardianId);
		groupMembersBean.setUserName(guardianName);
		groupMembersBean.setUserAvatar(guardianAvatar);
		groupMembersBean.setUserPhone(mobile);
		groupMembersBean.setUserMessage("");
		groupMembersBean.setUserAddress("");
		bundle.putSerializable("groupMembersBean", groupMembersBean);
		intent.putExtra("SingleChatMarker", "2");
		intent.putExtras(bundle);
		ScreenManager.getScreenManager().StartPage(this, intent, true);
		
	}
	
	/**
	 * Pairs with MobclickAgent.onPause below so Umeng sees when this page starts and stops.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/** 
	   * 友盟页面时长统计
	   */
	  @Override
	  public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	  }
}
