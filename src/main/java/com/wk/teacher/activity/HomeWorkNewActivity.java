/*
 * An Android screen where a teacher writes a homework notice with a title, content capped at 320
 * characters, a sender signature, receivers picked in StudentListActivity, a send time and images
 * held in the static list Bimp.drr. The send button checks the fields, then either calls
 * mUpImage.sendHomeWork at once or, when images exist, shows progress and runs a chain:
 * getCreateToken posts for a token, the success handler in sendRequest calls getUpload, and each
 * finished upload either asks for the next token or sends the homework with the collected URLs.
 * When the intent carries a HomeworkData extra, setDefaultData fills the fields, and a background
 * thread downloads the saved images into Bimp.drr and reports back through mHandle. onResume
 * redraws the image strip from Bimp.drr each time the screen returns.
 */
package com.wk.teacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.bean.HomeworkData;
import com.wk.teacher.bean.Student;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.NotifUrlPath;
import com.wk.teacher.selecttime.ScreenInfo;
import com.wk.teacher.selecttime.WheelMain;
import com.wk.teacher.util.Bimp;
import com.wk.teacher.util.CreateNewMesaageHttp;
import com.wk.teacher.util.FileUtil;
import com.wk.teacher.util.MyHttpUtils;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.T;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.util.Utils;
import com.wk.teacher.view.PopupWindows;
import com.wk.teacher.view.PopupWindows.OnButtonClickListener;
import com.wk.teacher.view.SelectPopupWindow;
import com.wk.teacher.view.TitleBarView;
import com.wk.teacher.wight.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭作业
 * 
 * @see BaseActivity
 * 
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class HomeWorkNewActivity extends BaseActivity implements
		OnButtonClickListener, Cons {
	protected static final String TAG = "HomeWorkNewActivity";
	// Request code for the camera intent; onActivityResult tests it before it looks at result
	// codes.
	private static final int TAKE_PICTURE = 1;
	private TitleBarView mTitleBarView;
	private LinearLayout senderSignLayout;
	private TextView mSignTextView;
	private EditText mTitleView;
	private TextView mSendTime;
	private LinearLayout selectTimeLayout;
	private ImageView addImage;
	private EditText mContentView;

	private WheelMain wheelMain;

	// Values stored in msigType by ClickEvent: SIGN_1 is the bare user name, SIGN_2 the name plus
	// 老师, SIGN_3 the first character plus 老师.
	private final int SIGN_1 = 0;
	private final int SIGN_2 = 1;
	private final int SIGN_3 = 2;

	private SharedPre mSharedPre;
	private List<Student> mStudent = new ArrayList<Student>();
	private SelectPopupWindow mPopWind;
	private int msigType = 0;

	// Image URLs of a saved homework, set only by setDefaultData and read by the download thread
	// in getSavePhotoSdCard.
	List<String> attachments;
	private Button addRervicer; // 添加接收人按钮
	private TextView mReceVierView; // 接收人信息

	private LinearLayout imageLayout;
	// Download URLs returned by uploads, in upload order; cleared on every send click and passed
	// to sendHomeWork.
	private List<String> attachment = new ArrayList<String>(); // 图片列表

	// Receiver IDs from the picker; sending requires mStudentID to be non-empty.
	private List<String> mClassID = new ArrayList<String>();
	private List<String> mGradeID = new ArrayList<String>();
	private List<String> mStudentID = new ArrayList<String>();

	// Flags for sendRequest; its success handler acts only on GET_TOKEN.
	private static final int UPLOAD_IMAGE = 1;
	private static final int GET_TOKEN = 0;

	private CreateNewMesaageHttp mUpImage;
	// Request code 0 for the photo viewer; since it is not TAKE_PICTURE, its reply goes through
	// the result-code switch, where only 5 is handled.
	private int REQUEST_OK = 0;
	private HomeworkData homeworkData;
	private TextView maxLength;
	private CustomDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_create_news);

		mSharedPre = new SharedPre(this);
		mUpImage = new CreateNewMesaageHttp(this);

		// findView must run first because init attaches listeners to the views it finds; getData
		// runs last so a saved homework's content and signature replace the defaults init writes.
		findView();
		init();
		getData();
	}

	/**
	 * 修改作业获取作业数据
	 */
	private void getData() {
		// getExtras returns null when the screen is opened without extras, which means a new
		// homework rather than an edit.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			homeworkData = (HomeworkData) bundle.getSerializable("homeworkData");
		}

		if (homeworkData != null) {
			setDefaultData();
		}
	}

	/**
	 * 查找控件
	 */
	private void findView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		senderSignLayout = (LinearLayout) findViewById(R.id.linerlayout2);
		mSignTextView = (TextView) findViewById(R.id.tv_senderSignStr);
		addRervicer = (Button) findViewById(R.id.tv_receiverIcon);
		mReceVierView = (TextView) findViewById(R.id.tv_receiverStr);
		mTitleView = (EditText) findViewById(R.id.tv_title);
		mSendTime = (TextView) findViewById(R.id.tv_senderTimeStr);
		selectTimeLayout = (LinearLayout) findViewById(R.id.linerlayout3);
		addImage = (ImageView) findViewById(R.id.add_image);
		imageLayout = (LinearLayout) findViewById(R.id.image_Layout);
		mContentView = (EditText) findViewById(R.id.tv_context);
		maxLength = (TextView) findViewById(R.id.max_length);
		selectReceiver = (LinearLayout) findViewById(R.id.linerlayout1);

		mContentView.addTextChangedListener(new TextWatcher() {
			// Holds the text seen in onTextChanged so afterTextChanged can test its length.
			private CharSequence temp;// 变化后的文本
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// contentLimit caps the content at 320 characters; the counter shows it minus the current
			// length. Example: 300 characters typed shows 20. When the text goes over the cap, the
			// character just before the cursor is deleted and the cursor is put back.
			@Override
			public void afterTextChanged(Editable s) {
				int number = contentLimit - s.length();
				maxLength.setText("还可以输入" + number + "个字");

				selectionStart = mContentView.getSelectionStart();
				selectionEnd = mContentView.getSelectionEnd();
				// Text set in code (a saved homework) leaves the cursor at 0 and is kept whole.
				if (temp.length() > contentLimit && selectionStart > 0) {
					// Removes one character ending at the cursor.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					mContentView.setText(s);
					mContentView.setSelection(tempSelection);// 恢复光标位置
				}
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE);
		mTitleBarView.setTitleText(R.string.title_student_homework_new);
		mTitleBarView.setBtnRightText(R.string.send);
		mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default,
				R.string.app_cancle);

		mTitleView.setText(R.string.title_student_homework_new);

		// The time when the screen opened; it is the default send time and the earliest time
		// selectTime accepts.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		date = sDateFormat.format(new Date());
		mSendTime.setText(date);

		// The default signature is the same text that the sender_sign2 choice produces.
		mSignTextView.setText(mSharedPre.getUserName() + "老师");
		// 添加预留时间
		String strTitle = TimeUtil.getTextTime() + " " + "学生作业";
		mTitleView.setText(strTitle);
		mTitleView.setSelection(strTitle.length());// 将文本定位到最后

		// 返回
		mTitleBarView.setBtnLeftOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackPressed();
			}
		});

		// 拍照上传图片
		addImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PopupWindows pw = new PopupWindows();
				pw.getPopupWindows(HomeWorkNewActivity.this, addImage,
						getString(R.string.popu_camera_text),
						getString(R.string.popu_Photo_text));
				pw.setOnButtonClickListener(HomeWorkNewActivity.this);
			}
		});

		// 发送家庭作业
		mTitleBarView.setBtnRightOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The upload counters are static and shared, so they are reset before each send;
				// size snapshots Bimp.drr, and getUpload compares against it to find the last
				// image.
				bmgLength = 0;
				curretIndex = 0;
				uploadIndex = 0;
				attachment.clear();
				size = Bimp.drr.size();
				// Checks in order: a non-blank title, at least one student ID, then content or an
				// image. Example: receivers picked as whole classes with grades leave mStudentID
				// empty, so the receiver toast shows.
				if (mTitleView.getText().toString().trim().length() > 0) {
					if (mStudentID.size() > 0) {
						if (mContentView.getText().toString().length() > 0 || size > 0) {
							title = mTitleView.getText().toString();
							content = mContentView.getText().toString();
							sender = mSharedPre.getAppNum();
							sign = mSignTextView.getText().toString();
							school_id = mSharedPre.getSchoolId();
							send_time = TimeUtil.getTime(mSendTime.getText()
									.toString().trim());
							contact = mReceVierView.getText().toString().trim(); // 接收人
							// 有图片
							if (size > 0) {
								// Progress stays up through the whole token and upload chain; each
								// failure path and the final send hide it.
								showP();
								getCreateToken();
							} else {
								// 没有图片
								mUpImage.sendHomeWork(
										NotifUrlPath.sendHomework, 50021,
										title, content, sender, sign, school_id,
										mGradeID, mClassID, mStudentID,
										send_time, attachment, contact);
							}
						} else {
							T.showLong(HomeWorkNewActivity.this, "请选输入内容 或图片！");
						}
					} else {
						T.showLong(HomeWorkNewActivity.this, "请选择接收人！");
					}
				} else {
					T.showLong(HomeWorkNewActivity.this, "标题不能为空");
				}
			}
		});

		// Each row gets its own ClickEvent, which dispatches on the clicked view's id.
		senderSignLayout.setOnClickListener(new ClickEvent());
		selectReceiver.setOnClickListener(new ClickEvent());
		addRervicer.setOnClickListener(new ClickEvent());
		selectTimeLayout.setOnClickListener(new ClickEvent());
	}

	/**
	 * 修改学生作业的数据
	 * 
	 */
	private void setDefaultData() {
		String receiversStr = homeworkData.getContact(); // 接收人
		String content = homeworkData.getContent(); // 作业内容
		attachments = homeworkData.getAttachments(); // 作业图片
		// Cleared so that the strip holds only the saved homework's downloaded images.
		Bimp.drr.clear();

		// Hidden again by mHandle or by the early branches of getSavePhotoSdCard; that method
		// calls attachments.size(), so it expects the list to be non-null.
		showProgress();
		getSavePhotoSdCard();

		String sign = homeworkData.getSign(); // 签名

		mReceVierView.setText(receiversStr);
		mContentView.setText(content);
		mSignTextView.setText(sign);

		// Taking the stored receivers lets the send checks pass without opening the picker again.
		mStudentID = homeworkData.getStudent_receiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_PICTURE) {
			// Only adds a photo the camera took (a cancel adds nothing), while fewer than 9 images
			// are held. 9 is the same limit that hides the add button in onResume.
			if (resultCode == RESULT_OK && Bimp.drr.size() < 9 && Bimp.Path != null) {// 一张图片
				Bimp.drr.add(ROOT_PATH + Bimp.Path);
			}
		} else {
			// Replies from other screens are matched by result code; 5 is what the receiver picker
			// returns.
			switch (resultCode) {
			// 选择接收人
			case 5:
				// The lists are cleared first so a new pick replaces the old one; if data is null
				// they stay empty and the receiver label keeps its old text.
				mStudent.clear();
				mClassID.clear();
				mGradeID.clear();
				mStudentID.clear();
				if (data != null) {
					String user_name = "";
					Bundle bunde = data.getExtras();
					mStudent = (List<Student>) bunde.getSerializable("studentList");
					mClassID = (List<String>) bunde.getSerializable("classid");
					mGradeID = (List<String>) bunde.getSerializable("gradeid");
					// Joins names with commas and none after the last, for example "Ann" and "Bo"
					// give "Ann,Bo".
					for (int i = 0; i < mStudent.size(); i++) {
						if (i == mStudent.size() - 1) {
							user_name += mStudent.get(i).getUser_name();
						} else {
							user_name += mStudent.get(i).getUser_name() + ",";
						}
					}
					// Student IDs and the label are filled only when the grade or class list is
					// empty; otherwise mStudentID stays empty and sending is refused.
					if (mGradeID.size() == 0 || mClassID.size() == 0) {
						for (Student std : mStudent) {
							mStudentID.add(std.getUser_id());
							Log.i("std.getUser_id()", std.getUser_id());
						}

						mReceVierView.setText(user_name);// 填充用户名称
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("HomeWorkNewActivity", "onStop()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("HomeWorkNewActivity", "onDestroy()");
	}

	// 刚进入时显示的时间
	private String date;

	@SuppressLint("SimpleDateFormat")
	private void selectTime() {
		LayoutInflater inflater = LayoutInflater.from(HomeWorkNewActivity.this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(HomeWorkNewActivity.this);
		wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		int h = calendar.getTime().getHours();
		int m = calendar.getTime().getMinutes();
		// Calendar.MONTH is zero-based and is passed on unchanged.
		wheelMain.initDateTimePicker(year, month, day, h, m);

		new AlertDialog.Builder(HomeWorkNewActivity.this).setTitle("日期选择")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A true result from getDateStaus means the pick is rejected and the send
						// time goes back to the opening time.
						if (!TimeUtil.getDateStaus(date, wheelMain.getTime())) {
							mSendTime.setText(wheelMain.getTime());
						} else {
							T.showLong(HomeWorkNewActivity.this, "时间选择错误，选择时间必须大于等于当前时间！");
							mSendTime.setText(date);
						}

					}
				})

				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	// Static, so shared by every instance of this screen; both are reset to 0 on each send click.
	private static int bmgLength = 0;
	private static int curretIndex = 0;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The camera, the photo picker and the viewer may change Bimp.drr while the screen is
		// away, so the strip is rebuilt from scratch; the add button hides once 9 images are held.
		imageLayout.removeAllViews();

		int size = Bimp.drr.size();

		if (size >= 9) {
			addImage.setVisibility(View.GONE);
		} else {
			addImage.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < size; i++) {
			createImageView(Bimp.drr.get(i), i);
		}
	}

	/** 创建图片 */
	@SuppressLint("InflateParams")
	private void createImageView(String url, final int position) {
		final View imageView;
		imageView = ((LayoutInflater) getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_view, null);
		ImageView showImage = (ImageView) imageView.findViewById(R.id.show_image);
		ImageView delImage = (ImageView) imageView.findViewById(R.id.del_image);
		showImage.setScaleType(ScaleType.FIT_XY);
		// The tag is the image's index in Bimp.drr; the viewer and the delete button both read it.
		imageView.setTag(position);

		bitmapUtils.display(showImage, url);

		// Each view is inserted at index 0, so the strip shows the images in reverse order, newest
		// first.
		imageLayout.addView(imageView, 0);

		showImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeWorkNewActivity.this,
						PhotoLiActivity.class);
				// The tag is always the Integer set above, so the parse succeeds and the index
				// goes to PhotoLiActivity as "ID".
				String strId = imageView.getTag().toString();
				int id = 0;
				if (!"".equals(strId)) {
					try {
						id = Integer.parseInt(strId);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				intent.putExtra("ID", id);
				startActivityForResult(intent, REQUEST_OK);
			}
		});

		// 删除图片
		delImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// parseInt yields an int, so this removes by index rather than by value. The whole
				// strip is then rebuilt so the tags match the shifted indexes: removing index 1 of
				// 3 moves the old index 2 to 1.
				Bimp.drr.remove(Integer.parseInt(imageView.getTag().toString()));
				imageLayout.removeAllViews();

				int size = Bimp.drr.size();

				if (size >= 9) {
					addImage.setVisibility(View.GONE);
				} else {
					addImage.setVisibility(View.VISIBLE);
				}

				for (int i = 0; i < size; i++) {
					createImageView(Bimp.drr.get(i), i);
				}
			}
		});

	}

	private LinearLayout selectReceiver;

	/** 发送人签名 */
	private void setSenderSignDialog() {
		// The popup's three signature buttons are handled by ClickEvent through their sender_sign
		// ids.
		mPopWind = new SelectPopupWindow(HomeWorkNewActivity.this,
				new ClickEvent());
		mPopWind.showAtLocation((View) findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void setOnCameraClickListener(View v) {
		takePhoto();
	}

	@Override
	public void setOnphotoClickListener(View v) {
		// Started without a result; onResume redraws the strip when the picker closes.
		Intent intent = new Intent(HomeWorkNewActivity.this,
				PhotoGroupActivity.class);
		intent.putExtra("status", 1);
		startActivity(intent);
	}

	/**
	 * 拍照
	 */
	public void takePhoto() {
		// The file name comes from the current time in milliseconds. onActivityResult adds
		// ROOT_PATH + Bimp.Path when the camera returns RESULT_OK.
		Bimp.Path = System.currentTimeMillis() + ".JPEG";
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File files = new File(ROOT_PATH);
		File file = new File(ROOT_PATH + Bimp.Path);

		// The folder is created if missing, and a file with the same name is deleted so the camera
		// writes a fresh one at EXTRA_OUTPUT.
		if (!files.exists())/* 目录不存在则创建 */{
			files.mkdirs();
		}

		if (file.exists()) {
			file.delete();
		}
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	// Image count snapshotted at the send click; getUpload sends the homework when uploadIndex
	// reaches size - 1.
	private int size = 0;
	private int position = 0;
	private String title, content, sender, sign, school_id, send_time;

	private String contact;

	// 获取七牛上传token
	private void getCreateToken() {
		// Posts the account and session key; the reply's data.key and data.upload_token are handed
		// to getUpload for the image at uploadIndex.
		RequestParams params = new RequestParams();
		params.put("account", sp.getAppNum());
		params.put("filename", "attachment");
		params.put("session_key", sp.getSessionKey());
		sendRequest("https://file-server.example/PublicFileInterface/UploadToken/create", params, GET_TOKEN);
	}

	// Both onFailure overloads hide progress, so a failed token request ends the chain. On
	// success, status "0" continues to getUpload and any other status shows a toast.
	public void sendRequest(String url, RequestParams params, int flag) {
		MyHttpUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				hideP();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				hideP();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (flag == GET_TOKEN) {
						if (response.getString("status").equals("0")) {
							JSONObject jb = response.getJSONObject("data");
							getUpload(jb.get("key").toString(), jb.get(
									"upload_token").toString());
						} else {
							hideP();
							showToast("获取令牌失败！");
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					hideP();
				}
			}

		});
	}

	// Used by the content watcher above.
	private int contentLimit = 320;

	// Expects imageName to be set already; the resized bitmap is saved under that name so that
	// getUpload uploads it. An IOException resets uploadIndex and hides progress.
	private void revitionImage(String path) {
		try {
			/**
			 * 读取图片
			 */
			Bitmap bm = Bimp.revitionImageSize(path);
			/**
			 * 转化为文件保存，用上传读取的名字
			 */
			FileUtil.saveBitmap(bm, imageName);
		}
		catch (IOException e) {
			showToast("图片上传失败，请重新上传");
			uploadIndex = 0;
			hideP();
			e.printStackTrace();
		}
	}

	// Shared between getUpload and its completion handler, which deletes the local copy by this
	// name.
	private String imageName;
	/** 上传使用 */
	private static int uploadIndex = 0;

	// Uploads one image per call, the one at index uploadIndex in Bimp.drr. Each success asks for
	// a fresh token through getCreateToken, so N images cost N token requests and N uploads in
	// sequence. Example: with size 3, indexes 0, 1 and 2 upload, and the homework is sent only
	// after index 2 completes.
	protected void getUpload(String key, String upload_token) {
		// The name uploaded is the source file name with its extension swapped for ".JPEG";
		// revitionImage saves the resized bitmap under that name, and the upload reads
		// SDPATH + imageName.
		String imageString = Bimp.drr.get(uploadIndex);
		// Example: SDPATH + "512_0.jpg" gives "512_0.JPEG".
		imageName = imageString.substring(imageString.lastIndexOf("/") + 1,
				imageString.lastIndexOf(".")) + ".JPEG";
		revitionImage(Bimp.drr.get(uploadIndex));

		// A new UploadManager is made for each image; the null final argument passes no upload
		// options.
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(SDPATH + imageName, key, upload_token,
				new UpCompletionHandler() {
					@Override
					public void complete(String arg0, ResponseInfo info,
							JSONObject response) {
						try {
							if (response != null
									&& !TextUtils.isEmpty(response.toString())) {
								boolean success = info.isOK();

								if (success) {
									// The returned download_url is kept and the resized local copy
									// is deleted.
									String url = response
											.getString("download_url");
									FileUtil.delFile(imageName);
									attachment.add(url);// 上传成功后返回的URL地址
									// Checked before uploadIndex++, so the last image is detected
									// while the counter still holds its index (size - 1). If the
									// increment moved above this test, the send would happen one
									// upload late, at an index past the end of Bimp.drr.
									if (uploadIndex == size - 1) {
										hideP();
										mUpImage.sendHomeWork(
												NotifUrlPath.sendHomework,
												50021, title, content, sender,
												sign, school_id, mGradeID,
												mClassID, mStudentID,
												send_time, attachment, contact);
									} else {
										getCreateToken();
									}
									uploadIndex++;
								} else {
									// Every failure resets uploadIndex to 0 and hides progress;
									// the next send click also clears attachment, so a retry
									// starts again from the first image.
									showToast("图片上传失败，请重新上传");
									uploadIndex = 0;
									hideP();
								}
							} else {
								showToast("图片上传失败，请重新上传");
								uploadIndex = 0;
								hideP();
							}
						}
						catch (Exception e) {
							showToast("图片上传失败，请重新上传");
							uploadIndex = 0;
							hideP();
						}
					}
				}, null);
	}

	private void getSavePhotoSdCard() {
		// A missing folder is created first; the pictures are downloaded when a network is
		// connected.
		if (attachments.size() > 0) {
			File folder = new File(SDPATH);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// Without a network nothing is downloaded, and the progress shown by setDefaultData is
			// hidden.
			if (MyHttpUtils.isNetworkConnected(this)) {
				// Downloads run one after another off the main thread, and each saved path is
				// appended to Bimp.drr.
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < attachments.size(); i++) {
							// Spaces become %20 and "amp;" or "amp%3B" is stripped, so an escaped
							// "&amp;" in a URL becomes "&".
							InputStream is = Utils
									.downFile(attachments.get(i)
											.replace(" ", "%20")
											.replace("amp;", "")
											.replace("amp%3B", ""));
							if (is != null) {
								// The saved name is a random number from 100 to 999 and the index,
								// so two attachments never share a file; ".jpg" keeps it apart from
								// the ".JPEG" copy that an upload makes and then deletes.
								int x = (int) (Math.random() * (999 - 100 + 1)) + 100;
								String filePath = SDPATH + x + "_" + i + ".jpg";
								Utils.writeFile(filePath, is);

								Bimp.drr.add(filePath);
								mFileNum++;
							} else {
								// A failed download only hides progress; the loop goes on to the
								// next attachment.
								mHandle.sendEmptyMessage(1);
							}
						}

						// mFileNum starts at -1, so it equals attachments.size() - 1 only when
						// every file was saved. Example: 3 attachments all saved give mFileNum 2,
						// and message 0 is sent.
						if (mFileNum == attachments.size() - 1) {
							mHandle.sendEmptyMessage(0);
						}
					}
				}).start();
			} else {
				hideProgress();
				showToast("网络异常,请稍后再试");
			}
		} else {
			hideProgress();
		}
	}

	// Made on the main thread while the activity is built, so handleMessage runs there and may
	// touch views.
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hideProgress();
				imageLayout.removeAllViews();
				// Loops from 0 through mFileNum inclusive, which is one view per downloaded image.
				for (int i = 0; i < mFileNum + 1; i++) {
					createImageView(Bimp.drr.get(i), i);
				}
				hideProgress();
				break;
			case 1:
				hideProgress();
				break;
			}
		}
	};

	/** 图片序号 */
	private int mFileNum = -1;

	private void setBackPressed() {
		// 当还没有说明或者没有内容，直接关闭；
		if (mContentView.getText().toString().length() > 0 || Bimp.drr.size() > 0) {
			if (customDialog == null) {
				customDialog = new CustomDialog(this);
			}
			customDialog.setMessage(getString(R.string.dialog_marker_prompt));
			customDialog.setOnLeftButtonClickListener(
					getString(R.string.dialog_ok2), null, new ClickEvent());
			customDialog.setOnRightButtonClickListener(
					getString(R.string.dialog_cancel), null, new ClickEvent());
			customDialog.show();
		} else {
			ScreenManager.getScreenManager().goBlackPage();

			finish();
		}
	}

	// One listener serves the receiver, signature and time rows, the confirm dialog's buttons and
	// the signature popup, told apart by view id.
	class ClickEvent implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.linerlayout2: // 设置签名
				setSenderSignDialog();
				break;
			case R.id.linerlayout1:
			case R.id.tv_receiverIcon: // 设置接收人
				Intent intent = new Intent();
				intent.setClass(HomeWorkNewActivity.this,
						StudentListActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				// onActivityResult matches the picker's reply by result code 5, not by this
				// request code.
				startActivityForResult(intent, 5); // 发送请求码，标示

				break;
			case R.id.linerlayout3: // 设置时间
				selectTime();
				break;
			// The left button confirms discarding and closes the screen; the right one only closes
			// the dialog.
			case R.id.dialog_left_btn:
				customDialog.dismiss();
				ScreenManager.getScreenManager().goBlackPage();
				finish();
				break;
			case R.id.dialog_right_btn:
				customDialog.dismiss();
				break;
			case R.id.sender_sign1:
				mPopWind.dismiss();
				mSignTextView.setText(mSharedPre.getUserName());
				msigType = SIGN_1;
				break;
			case R.id.sender_sign2:
				mPopWind.dismiss();
				mSignTextView.setText(mSharedPre.getUserName() + "老师");
				msigType = SIGN_2;
				break;
			case R.id.sender_sign3:
				mPopWind.dismiss();
				// Uses the first character of the user name.
				mSignTextView.setText(mSharedPre.getUserName().substring(0, 1)
						+ "老师");
				msigType = SIGN_3;
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		setBackPressed();
	}

}
