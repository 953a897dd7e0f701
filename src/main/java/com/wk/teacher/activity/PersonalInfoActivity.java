/*
 * Shows and edits the teacher's profile: name, sex, account number, mobile, school, positions,
 * taught courses and avatar. Values read through sp fill the fields in init and onResume. When a
 * school id is stored, sendRequest posts to GET_TEACHER_DETAILS and fills the name, sex, mobile,
 * course and position fields from the JSON reply. Without a school id the school section is hidden
 * and the right title button leads to adding a school once a user name exists. Tapping a row opens
 * name or sex editing, or a popup offering camera or gallery, and a camera shot saved as temp.JPEG
 * under SDPATH is passed on to a crop screen.
 */
package com.wk.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.Constans;
import com.wk.teacher.util.MyHttpUtils;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.view.CircleImageView;
import com.wk.teacher.view.PopupWindows;
import com.wk.teacher.view.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener,PopupWindows.OnButtonClickListener,Cons {
	/**
	 * Request codes passed to startActivityForResult for the camera and crop screens.
	 */
	private static final int TAKE_PICTURE = 0x000001;
	private static final int CORP_PICTURE = 0x000002;
	private TitleBarView mTitleBarView;
	private TableRow nameLayout;//姓名
	private TableLayout schoolLayout;
	private TextView nameTextView;
	private TextView appNumTextView;
	private TextView phoneNumTextView;
	private TextView schoolTextView;
	private TextView jobTextView;
	private TextView teachTextView;
	private CircleImageView imagRoundImageView;
	private String path = ""; 
	private TableRow imageLayout;
	private TextView personal_info_name_sex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		init();
		// Whether a school id is stored decides between fetching details from the server and
		// offering the add-school button.
		if (StrUtils.isNull(sp.getSchoolId())) {
			schoolLayout.setVisibility(View.INVISIBLE);
			mTitleBarView.setBtnRightVisible();
			
		}else{
			sendRequest();
			schoolLayout.setVisibility(View.VISIBLE);
			mTitleBarView.setBtnRightGone();
			
		}

	}

	private void init() {
		nameLayout = (TableRow) findViewById(R.id.personal_name_layout);
		nameLayout.setOnClickListener(this);
		schoolLayout = (TableLayout)findViewById(R.id.personal_school_layout);
		nameTextView = (TextView) findViewById(R.id.personal_info_name_text);
		appNumTextView = (TextView) findViewById(R.id.personal_info_app_num_text);
		phoneNumTextView = (TextView) findViewById(R.id.personal_info_phone_num_text);
		schoolTextView = (TextView) findViewById(R.id.personal_info_school_text);
		appNumTextView.setText(sp.getAppNum());
		phoneNumTextView.setText(sp.getMobile());
		jobTextView = (TextView) findViewById(R.id.personal_info_job_text);
		teachTextView = (TextView) findViewById(R.id.personal_info_teach_text);
		imagRoundImageView = (CircleImageView) findViewById(R.id.personal_info_image);
		personal_info_name_sex = (TextView) findViewById(R.id.personal_info_name_sex);
		
		
		// The avatar is read from SDPATH plus the stored image name if that file exists; otherwise
		// the default photo is shown.
		File file =new File(SDPATH+sp.getImageName());
		if(file.exists()){
			bitmapUtils.display(imagRoundImageView, SDPATH +sp.getImageName());
		}else{
			imagRoundImageView.setImageDrawable(getResources().getDrawable(R.drawable.photo_default));
		}
		imageLayout = (TableRow) findViewById(R.id.personal_image_layout);
		imageLayout.setOnClickListener(this);
		
		TableRow personal_sex_layout = (TableRow) findViewById(R.id.personal_sex_layout);
		personal_sex_layout.setOnClickListener(this);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setBtnRightText(R.string.personal_info_title_right);
		mTitleBarView.setTitleText(R.string.personal_info_title);
		mTitleBarView.setBtnLeft(R.string.personal_info_title_left);
		
		
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().goBlackPage();
				finish();
			}
		});
		mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adding a school is refused until a user name is stored.
				if(StrUtils.isNull(sp.getUserName())){
					
					showToast("\u8bf7\u5b8c\u5584\u4e2a\u4eba\u8d44\u6599");
				}else{
					
					Intent intent=new Intent();
					intent.setClass(PersonalInfoActivity.this, AddSchoolActivity.class);
					ScreenManager.getScreenManager().StartPage(PersonalInfoActivity.this,intent,true);
				}
			}
		});

	}
	

	private void sendRequest() {
		showProgress();
		RequestParams params = new RequestParams();
		params.put("_session_key", sp.getSessionKey());
		params.put("account", sp.getAppNum());
		params.put("school_id", sp.getSchoolId());
		 
		MyHttpUtils.post(GET_TEACHER_DETAILS,  params,new JsonHttpResponseHandler() {
		@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) { 
				hideProgress();
				showToast(R.string.request_error_prompt);
		    }
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A reply that is not JSON, such as an error page, fails the same way.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) { 
				hideProgress();
				try {
					// The views are updated only when the HTTP status is 200 and "status" is "0".
					// A missing key throws JSONException, which is caught below, so filling stops
					// partway through and earlier fields keep their new values.
					if (200 == statusCode) { 
	        			String status = response.getString("status");
						if(status.equals("0")){
							JSONObject data = response.getJSONObject("data");
							JSONObject personal = data.getJSONObject("personal");
							String userName = personal.getString("user_name");
							String userSex = personal.getString("user_sex");
							// These values are not used, but a missing key still throws and ends
							// the parsing here.
							personal.getString("user_defined_avatar");//自定义头像_第三方
							personal.getString("user_avatar");//用户头像
							
							// A sex of "1" maps to one fixed label, and any other value maps to
							// the other.
							if(userSex.equals("1")){
								
								personal_info_name_sex.setText("\u7537");	
							}else{
								personal_info_name_sex.setText("\u5973");	
							}
							
							String mobile = personal.getString("mobile");
							nameTextView.setText(StrUtils.setMaxLength(userName, 8));
							phoneNumTextView.setText(mobile);
							JSONArray teachArray = data.getJSONArray("teach");//协同老师
							String teachStr = ""; 
							String jobTitle = "";
							ArrayList<String> departmentName = new ArrayList<String>();
							// For each teach entry, a "department position" line is collected for
							// the job field. If the course is not empty, a "department course"
							// line is also added to the teaching text, with the course cut to its
							// first 8 characters plus "..." when it is longer; for example, a
							// 10-character course keeps 8.
							for(int i=0;i<teachArray.length();i++){
								JSONObject teach = teachArray.getJSONObject(i);
								String courseStr = teach.getString("course_name");
								String positionLangStr = teach.getString("position_lang");
								departmentName.add(teach.getString("department_name") + " " + positionLangStr + "\n");
								if(!TextUtils.isEmpty(courseStr)){
									if(courseStr != null && courseStr.length() > 8){
										courseStr = courseStr.substring(0, 8) + "...";
									}
									teachStr += teach.getString("department_name") + " " + courseStr  + "\n";
								}
							}
							teachTextView.setText(StrUtils.ToDBC(teachStr.trim()));
							List<String> list = new LinkedList<String>();
							// Repeated department and position lines are dropped, keeping the
							// first occurrence in order; the list only records lines already
							// added.
							for(int i=0;i<departmentName.size();i++){
								if(!list.contains(departmentName.get(i))){
									list.add(departmentName.get(i));
									jobTitle += departmentName.get(i);
								}
							}
							JSONArray schoolArray = data.getJSONArray("school");//负责
							// School entries append "department: position" lines after the teach
							// lines, with the same 8-character cut, and entries with an empty
							// position are skipped.
							for(int i=0;i<schoolArray.length();i++){
								String positionStr;
								JSONObject school = schoolArray.getJSONObject(i);
								positionStr = school.getString("position");
								if(!TextUtils.isEmpty(positionStr)){
									if(positionStr != null && positionStr.length() > 8){
										positionStr = positionStr.substring(0, 8)  + "...";
									}
									jobTitle += school.getString("department_name") + ": " + positionStr  + "\n";  
								}
							}
							// trim removes the trailing newline left by the last appended line.
							jobTextView.setText(StrUtils.ToDBC(jobTitle.trim()));
						}
	        		}
            }catch (JSONException e) {
					e.printStackTrace();
   		        }
           } 
		});
	}
	
	

	@Override
	public void onClick(View v) {
		int id=v.getId();
		Intent intent=new Intent();
		switch (id) {
		case R.id.personal_name_layout:
			intent.setClass(PersonalInfoActivity.this,ModifNameActivity.class);
			intent.putExtra("title", "\u4fee\u6539\u59d3\u540d");
			startActivity(intent);
			break;
	
		case R.id.personal_image_layout:
			// The popup is anchored at the avatar, and its camera and gallery buttons call back
			// into setOnCameraClickListener and setOnphotoClickListener.
			PopupWindows pw=new PopupWindows();
			pw.getPopupWindows(this, imagRoundImageView, getString(R.string.popu_camera_text), getString(R.string.popu_Photo_text));
			pw.setOnButtonClickListener(this);
			break;
		case R.id.personal_sex_layout:
			intent.setClass(PersonalInfoActivity.this,ModifNameActivity.class);
			intent.putExtra("title", "\u4fee\u6539\u6027\u522b");
			// The current sex label is passed along so the editing screen receives the present
			// value.
			intent.putExtra("sex", personal_info_name_sex.getText());
			startActivity(intent);
			break;
		default:
			break;
		}
	
	}
	
	
	

	@Override
	public void setOnCameraClickListener(View v) {
		
		takePhoto();
	}

	@Override
	public void setOnphotoClickListener(View v) {
		Intent  intent = new Intent(PersonalInfoActivity.this,PhotoGroupActivity.class);
		intent.putExtra("status", 0);
		startActivity(intent);
	}
	
	/**
	 * 拍照
	 */
	public void takePhoto(){
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File files = new File(SDPATH);
		// Any earlier temp.JPEG is deleted first, so its existence after the camera returns shows
		// that a new shot was written through EXTRA_OUTPUT.
		File file = new File(SDPATH + "temp.JPEG");
		if(!files.exists()){
			files.mkdirs();
		}
		if(file.exists()){
			file.delete();
		}
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	@Override   
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The existence of the file decides whether the crop screen opens; resultCode is not
		// checked.
		if(requestCode == TAKE_PICTURE){  
			File f = new File(SDPATH + "temp.JPEG");
			if(f.exists()){
				Intent intent = new Intent();
				intent.setClass(PersonalInfoActivity.this, ShowIconCorpActivity.class);
				intent.putExtra("image_path", SDPATH + "temp.JPEG");
				startActivityForResult(intent, CORP_PICTURE);
			}
			super.onActivityResult(requestCode, resultCode, data);       
		}
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reading the name and sex again on each resume shows edits made in ModifNameActivity when
		// the user returns.
		if (!TextUtils.isEmpty(sp.getUserName()))
			nameTextView.setText(StrUtils.setMaxLength(sp.getUserName(), 8)); // 姓名
		if (!TextUtils.isEmpty(sp.getUserSex()))
			personal_info_name_sex.setText(sp.getUserSex()); // 性别
		
		schoolTextView.setText(sp.getSchoolName());
		File file = new File(SDPATH + sp.getImageName());
		// The right title button is coloured white only when the avatar file, user name and mobile
		// are all present, and grey otherwise.
		if (file.exists() && !StrUtils.isNull(sp.getUserName()) && !StrUtils.isNull(sp.getMobile())) {
			mTitleBarView.setTitleRightStatus(R.color.white);
		} else {
			mTitleBarView.setTitleRightStatus(R.color.bg_gray);
		}
		
		// When UPLOAD_IMAGE_STATUS is 0 and the flag is false, the avatar is redrawn from its file
		// and the flag is set, so later resumes skip the redraw while it stays true.
		if(Constans.UPLOAD_IMAGE_STATUS == 0 && !Constans.IMAGE_PERSONAL_UPDATE){
			Constans.IMAGE_PERSONAL_UPDATE = true;
			File files =new File(SDPATH+sp.getImageName());
			if(files.exists()){
				bitmapUtils.display(imagRoundImageView, SDPATH +sp.getImageName());
		    }
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
