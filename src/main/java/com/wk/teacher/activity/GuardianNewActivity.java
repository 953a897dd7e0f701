/*
 * Screen for composing a parent notice. It holds a title prefilled with date text, a body capped
 * at 320 characters, receivers picked on a student list screen, a send time, a signature style,
 * and up to nine images kept in the shared Bimp.drr list. Pressing send checks the title,
 * receivers and content. It then either posts the notice at once or uploads the images one by one,
 * requesting a fresh upload token before each, collecting download URLs in attachment and posting
 * after the last one. When a GuardianData extra is passed, the form is prefilled and its
 * attachments are downloaded on a background thread, and a Handler rebuilds the image strip on the
 * main thread.
 */
package com.wk.teacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.bean.GuardianData;
import com.wk.teacher.bean.Student;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.Constans;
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
import com.wk.teacher.view.SelectPopupWindow;
import com.wk.teacher.view.TitleBarView;
import com.wk.teacher.wight.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长通知
 */
@SuppressLint("SimpleDateFormat")
public class GuardianNewActivity extends BaseActivity implements PopupWindows.OnButtonClickListener, Cons {
	protected static final String TAG = "CreateNewGuardianActivity";
	private TitleBarView mTitleBarView;// 标题栏
	private TextView mReceVierView;// 接收者
	private TextView mSendTime;// 发送时间
	private TextView mSignTextView;// 签名
	private EditText mContentView;// 内容
	private EditText mTitleView;// 标题
	private SelectPopupWindow mPopWind;
	private LinearLayout imageLayout;
	private LinearLayout selectReceiver;
	private Button addRervicer;
	private LinearLayout selectTimeLayout;
	private LinearLayout senderSignLayout;
	/**
	 * Signature styles recorded in msigType: name only, name plus 老师, and first character of the
	 * name plus 老师.
	 */
	final private int SIGN_1 = 0;
	final private int SIGN_2 = 1;
	final private int SIGN_3 = 2;
	private ImageView addImage;
	private List<Student> mStudent = new ArrayList<Student>();
	private List<String> mClassID = new ArrayList<String>();
	private List<String> mGradeID = new ArrayList<String>();
	private List<String> mStudentID = new ArrayList<String>();
	private int msigType = 0;
	/**
	 * Request code for the camera intent, checked in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	/**
	 * Shares the value 1 with TAKE_PICTURE; used as a sendRequest flag and as the Handler message
	 * for a failed attachment download, so it must differ from GET_TOKEN.
	 */
	private static final int UPLOAD_IMAGE = 1;
	private SharedPre mSharePre;
	private CreateNewMesaageHttp mUpImage;
	private String sender;
	private String title;
	private String content;
	private String sign;
	private String school_id;
	private String send_time;
	/**
	 * Download URLs of uploaded images in upload order, sent as the notice's attachments and
	 * cleared on every send press.
	 */
	private List<String> attachment = new ArrayList<String>();
	private static int bmgLength = 0;
	/**
	 * Index into Bimp.drr of the image being uploaded; static, so every instance of this screen
	 * shares it, and it is reset to 0 on send and on any upload failure.
	 */
	private static int uploadIndex = 0;
	/**
	 * Number of images at send time; the upload whose uploadIndex equals size - 1 triggers posting
	 * the notice.
	 */
	private int size = 0;
	private static int curretIndex = 0;
	private String contact;
	/**
	 * Count of downloaded attachments minus one; starting at -1 makes it equal attachments.size()
	 * - 1 once every download has succeeded.
	 */
	private int mFileNum = -1;
	private GuardianData data;
	/**
	 * Time this screen was created, formatted yyyy-MM-dd HH:mm; it is the default send time and
	 * the lower bound checked in selectTime.
	 */
	private String date;
	private CustomDialog customDialog;
	private WheelMain wheelMain;
	private TextView maxLength;
	/**
	 * Name of the compressed copy of the current upload, shared between getUpload and its
	 * completion callback.
	 */
	private String imageName;
	private int contentLimit = 320;
	
	/**
	 * Flag for token requests, and also the Handler message for a finished attachment download.
	 */
	private static final int GET_TOKEN = 0;
	
	/**
	 * URLs of an existing notice's images, set only when a GuardianData extra is passed.
	 */
	private List<String> attachments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_create_news);
		mSharePre = new SharedPre(this);
		mUpImage = new CreateNewMesaageHttp(this);
		// findView must run before init and setDefaultData, which write into the views it looks
		// up.
		findView();
		init();
		setDefaultData();
	}

	private void findView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		senderSignLayout = (LinearLayout) findViewById(R.id.linerlayout2);
		mSignTextView = (TextView) findViewById(R.id.tv_senderSignStr);
		addRervicer = (Button) findViewById(R.id.tv_receiverIcon);
		mReceVierView = (TextView) findViewById(R.id.tv_receiverStr);
		mTitleView = (EditText) findViewById(R.id.tv_title);
		addImage = (ImageView) findViewById(R.id.add_image);
		imageLayout = (LinearLayout) findViewById(R.id.image_Layout);
		mSendTime = (TextView) findViewById(R.id.tv_senderTimeStr);
		maxLength = (TextView) findViewById(R.id.max_length);
		selectTimeLayout = (LinearLayout) findViewById(R.id.linerlayout3);
		mContentView = (EditText) findViewById(R.id.tv_context);
		selectReceiver = (LinearLayout) findViewById(R.id.linerlayout1);

		addImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PopupWindows pw = new PopupWindows();
				pw.getPopupWindows(GuardianNewActivity.this, addImage, getString(R.string.popu_camera_text),
						getString(R.string.popu_Photo_text));
				// Registers this activity as the popup's button listener, so the camera and album
				// choices come back to the methods below.
				pw.setOnButtonClickListener(GuardianNewActivity.this);
			}
		});
		mContentView.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count; for example, 300 characters typed shows 还可以输入20个字.
				int number = contentLimit - s.length();
				maxLength.setText("还可以输入" + number + "个字");
				selectionStart = mContentView.getSelectionStart();
				selectionEnd = mContentView.getSelectionEnd();
				// 超出字数上限时删除最后输入的字符（光标在0时是代码设置的全文，保留）
				if (temp.length() > contentLimit && selectionStart > 0) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					// Re-setting the text runs this watcher again before the next line restores
					// the cursor.
					mContentView.setText(s);
					mContentView.setSelection(tempSelection);
				}
			}
		});
	}

	private void init() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitleBarView.setTitleText(R.string.title_parents_notice_new);
		mTitleBarView.setBtnRightText(R.string.send);
		mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default, R.string.app_cancle);

		String strTitle = TimeUtil.getTextTime() + "  " + "通知";
		mTitleView.setText(strTitle);
		// Cursor placed after the prefilled title so typing appends to it.
		mTitleView.setSelection(strTitle.length());

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		date = sDateFormat.format(new java.util.Date());
		mSendTime.setText(date);
		// Default signature uses the name-plus-老师 form.
		mSignTextView.setText(mSharePre.getUserName() + "老师");
		mTitleBarView.setBtnLeftOnclickListener(new OnClickListener() {
			public void onClick(View v) {
				setBackPressed();
			}
		});
		mTitleBarView.setBtnRightOnclickListener(new OnClickListener() {
			public void onClick(View v) {
				// Resets per-send upload state so a retry after a failed or partial upload starts
				// from the first image with no leftover URLs.
				bmgLength = 0;
				curretIndex =0;
				attachment.clear();
				uploadIndex = 0;
				// Image count is captured once for the whole upload chain.
				size = Bimp.drr.size();
				if (mTitleView.getText().toString().trim().length() <= 0) {
					T.showLong(GuardianNewActivity.this, "标题不能为空");
				} else {
					if (mStudentID.size() > 0) {
						// Body may be empty only when at least one image is attached.
						if (mContentView.getText().toString().length() <= 0 && size <= 0) {
							T.showLong(GuardianNewActivity.this, "请选输入内容！");
						} else {
							title = mTitleView.getText().toString();
							content = mContentView.getText().toString();
							sender = mSharePre.getAppNum();
							sign = mSignTextView.getText().toString();
							school_id = mSharePre.getSchoolId();
							contact = mReceVierView.getText().toString().trim();
							send_time = TimeUtil.getTime(mSendTime.getText().toString().trim());
							if (size <= 0) {
								// No images: post the notice right away with the empty attachment
								// list.
								mUpImage.sendHomeWork(NotifUrlPath.sendGuardianNotif, 50022, title, content, sender,
										sign, school_id, mGradeID, mClassID, mStudentID, send_time, attachment,
										contact);
							} else {
								showP();
								// With images, start the chain getCreateToken, sendRequest,
								// getUpload; it repeats per image and posts the notice after the
								// last upload.
								getCreateToken();
							}
						}
					} else {
						T.showLong(GuardianNewActivity.this, "请选择接收人！");
					}
				}
			}
		});
		senderSignLayout.setOnClickListener(new ClickEvent());
		selectReceiver.setOnClickListener(new ClickEvent());
		addRervicer.setOnClickListener(new ClickEvent());
		selectTimeLayout.setOnClickListener(new ClickEvent());
	}

	private void setDefaultData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Set only when the caller passes a GuardianData; otherwise the form keeps init's
			// defaults.
			data = (GuardianData) bundle.getSerializable("GuardianData");
		}
		if (data != null) {
			String receiversStr = data.getContact();
			String content = data.getContent();
			attachments = data.getAttachments();
			// Clears images left from earlier use before the attachments are downloaded into the
			// list.
			Bimp.drr.clear();
			// Progress shown here is hidden by getSavePhotoSdCard or its Handler, including when
			// there are no attachments.
			showProgress();
			getSavePhotoSdCard();
			
			String sign = data.getSign();
			mReceVierView.setText(receiversStr);
			mContentView.setText(content);
			mSignTextView.setText(sign);
			// Receiver IDs are taken as they are, so a prefilled notice can be sent without
			// reopening the student list.
			mStudentID = data.getStudent_receiver();
		}
	}

	private void revitionImage(String path) {
		// Writes a resized copy under imageName, which getUpload sets before calling; an
		// IOException is only logged, and the upload goes ahead anyway.
		try {
			Bitmap bm = Bimp.revitionImageSize(path);
			FileUtil.saveBitmap(bm, imageName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Rebuilds the image strip from Bimp.drr on every resume, so changes made to the shared
		// list while another screen was in front show up; the add button is hidden at nine.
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

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void createImageView(String url, int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View imageView = inflater.inflate(R.layout.image_view, null);
		ImageView showImage = (ImageView) imageView.findViewById(R.id.show_image);
		ImageView delImage = (ImageView) imageView.findViewById(R.id.del_image);
		showImage.setScaleType(ImageView.ScaleType.FIT_XY);

		// Tag holds the index into Bimp.drr; both click handlers read it back.
		imageView.setTag(position);
		bitmapUtils.display(showImage, url);
		// Inserting at index 0 shows the list reversed: with three images, the last one added
		// appears first.
		imageLayout.addView(imageView, 0);
		showImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(GuardianNewActivity.this, PhotoLiActivity.class);
				int id = 0;
				String strId = imageView.getTag().toString();
				if (!"".equals(strId)) {
					try {
						id = Integer.parseInt(strId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				intent.putExtra("ID", id);
				// REQUEST_OK is 0, so this result reaches the default branch of onActivityResult
				// and is acted on only for result code 5.
				startActivityForResult(intent, REQUEST_OK);
			}
		});
		delImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Removal shifts later indices, so every view is rebuilt to give each tag its new
				// position.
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
	/**
	 * Request code for the image preview screen.
	 */
	private int REQUEST_OK = 0;
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// The file path set in takePhoto is added only while the list has room below nine.
			if (resultCode == RESULT_OK && Bimp.drr.size() < 9) {
				if (Bimp.Path != null) {
					Bimp.drr.add(ROOT_PATH + Bimp.Path);
				}
			}
			break;
		default:
			// Result code 5 comes back from the receiver list, which is opened with request code
			// 5.
			switch (resultCode) {
			case 5:
				mStudent.clear();
				mClassID.clear();
				mGradeID.clear();
				mStudentID.clear();
				if (data.getExtras() != null) {
					if (!data.getExtras().equals("")) {
						Bundle bunde = data.getExtras();
						mStudent = (List<Student>) bunde.getSerializable("studentList");
						mClassID = (List<String>) bunde.getSerializable("classid");
						mGradeID = (List<String>) bunde.getSerializable("gradeid");
						String user_name = "";
						// Joins names with commas and no trailing comma: students A, B, C give
						// A,B,C.
						for (int i = 0; i < mStudent.size(); i++) {
							if (i == mStudent.size() - 1) {
								user_name += mStudent.get(i).getUser_name();
							} else {
								user_name += mStudent.get(i).getUser_name() + ",";
							}
						}
						// IDs are collected only when no grade or no class was returned; when both
						// lists are non-empty, mStudentID stays empty and the send button asks for
						// receivers.
						if (mGradeID.size() == 0 || mClassID.size() == 0) {
							for (Student std : mStudent) {
								mStudentID.add(std.getUser_id());
								Log.i("std.getUser_id()", std.getUser_id());
							}
						}
						mReceVierView.setText(user_name);
					}
				}
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onStop() {
		super.onStop();
		Log.v(TAG, "onStop()");
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy()");
	}

	private void setSenderSignDialog() {
		// The popup's sender_sign1 to sender_sign3 buttons are handled by the ClickEvent passed
		// here.
		mPopWind = new SelectPopupWindow(GuardianNewActivity.this, new ClickEvent());
		mPopWind.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void setOnCameraClickListener(View v) {
		// Camera is refused at nine images, the same cap onResume applies to the add button.
		if (Bimp.drr.size() < 9) {
			takePhoto();
		} else {
			showToast("最多选取9张图片");
		}
	}

	public void setOnphotoClickListener(View v) {
		// Started without a result; the strip is rebuilt from Bimp.drr in onResume when this
		// screen returns.
		Intent intent = new Intent(this, PhotoGroupActivity.class);
		intent.putExtra("status", 1);
		startActivity(intent);
	}

	public void takePhoto() {
		// Name from the current time in milliseconds, kept in Bimp.Path so onActivityResult can
		// add ROOT_PATH + Bimp.Path.
		Bimp.Path = System.currentTimeMillis() + ".JPEG";
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File files = new File(ROOT_PATH);
		File file = new File(ROOT_PATH + Bimp.Path);
		// Directory is created and any stale file of the same name removed before the camera
		// writes to it.
		if (!files.exists()) {
			files.mkdirs();
		}
		if (file.exists()) {
			file.delete();
		}
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 指定照片保存路径（SD卡）
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	private void getCreateToken() {
		RequestParams params = new RequestParams();
		// One token is requested per image; getUpload's success path calls this again for the next
		// one.
		params.put("account", sp.getAppNum());
		params.put("filename", "attachment");
		params.put("session_key", sp.getSessionKey());
		sendRequest("http://files.example/PublicFileInterface/UploadToken/create", params, GET_TOKEN);
	}
	
	public void sendRequest(String url, RequestParams params, final int flag) {
		MyHttpUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Both failure overloads only hide progress, ending the chain; uploadIndex stays
				// as it is until the next send resets it.
				hideP();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				hideP();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (flag == GET_TOKEN) {
						// Status "0" means success; data.key and data.upload_token go straight to
						// getUpload for the image at uploadIndex.
						if (response.getString("status").equals("0")) {
							JSONObject jb = response.getJSONObject("data");
							getUpload(jb.get("key").toString(), jb.get("upload_token").toString());
						} else {
							hideP();
							showToast("获取令牌失败！");
						}
					} else if (flag == UPLOAD_IMAGE) {
						if (response.getString("status").equals("0")) {
							// Renames temp.JPEG to image.JPEG and clears the Constans image flags;
							// the screen is closed below whatever the status.
							File f = new File(SDPATH + "temp" + ".JPEG");
							f.renameTo(new File(SDPATH + "image" + ".JPEG"));
							f.delete();
							Constans.UPLOAD_IMAGE_STATUS = 0;
							Constans.IMAGE_MINE_UPDATE = false;
							Constans.IMAGE_PERSONAL_UPDATE = false;
						} else {
							hideP();
						}
						closeActivity();
						setResult(RESULT_OK);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response hides progress, which stops the chain.
					hideP();
				}
			}
		});
	}
	
	protected void getUpload(final String key, final String uploadToken) {
		String imageString = Bimp.drr.get(uploadIndex);
		// Keeps the base name and switches the extension: /a/b/123_0.jpg becomes 123_0.JPEG.
		imageName = imageString.substring(imageString.lastIndexOf("/") + 1, imageString.lastIndexOf(".")) + ".JPEG";
		revitionImage(Bimp.drr.get(uploadIndex));
		UploadManager uploadManager = new UploadManager();
		try {
			// Reads SDPATH + imageName, so revitionImage's copy must be written under SDPATH.
			uploadManager.put(SDPATH + imageName, key, uploadToken, new UpCompletionHandler() {
				@Override
				public void complete(String arg0, ResponseInfo info, JSONObject response) {
					try {
						// A null or empty response body counts as a failure, the same as a non-OK
						// ResponseInfo.
						if (response != null && !TextUtils.isEmpty(response.toString())) {
							boolean success = info.isOK();
							if (success) {
								String url = response.getString("download_url");
								FileUtil.delFile(imageName);
								attachment.add(url);
								// With size 3, indices 0 and 1 request another token, and index 2
								// posts the notice with all three URLs.
								if (uploadIndex == size - 1) {
									hideP();
									mUpImage.sendHomeWork(NotifUrlPath.sendGuardianNotif, 50022, title, content,
											sender, sign, school_id, mGradeID, mClassID, mStudentID, send_time,
											attachment, contact);
								} else {
									getCreateToken();
								}
								// The token request is asynchronous, so this increment takes
								// effect before its response starts the next getUpload.
								uploadIndex++;
							} else {
								showToast("图片上传失败，请重新上传");
								// Each failure path resets uploadIndex; attachment keeps its URLs
								// until the send button clears it.
								uploadIndex = 0;
								hideP();
							}
						} else {
							showToast("图片上传失败，请重新上传");
							uploadIndex = 0;
							hideP();
						}
					} catch (JSONException e) {
						showToast("图片上传失败，请重新上传");
						uploadIndex = 0;
						hideP();
					}
				}
			}, null);
		} catch (Exception e) {
			showToast("图片上传失败，请重新上传");
			uploadIndex = 0;
			hideP();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void selectTime() {
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		// Picker starts at the current moment; Calendar.MONTH is zero-based and passed unchanged.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int h = calendar.getTime().getHours();
		int m = calendar.getTime().getMinutes();

		wheelMain.initDateTimePicker(year, month, day, h, m);
		new AlertDialog.Builder(this).setTitle("日期选择").setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A true result from getDateStaus rejects the pick and restores date, the
						// time this screen was created.
						if (!TimeUtil.getDateStaus(date, wheelMain.getTime())) {
							mSendTime.setText(wheelMain.getTime());
						} else {
							T.showLong(GuardianNewActivity.this, "时间选择错误，选择时间必须大于等于当前时间！");
							mSendTime.setText(date);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}
	/**
	 * 设置网络图片
	 */
	private void getSavePhotoSdCard() {
		// Called only from setDefaultData, after attachments is set from the GuardianData.
		if (attachments.size() > 0) {
			File folder = new File(SDPATH);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// Offline: hides the progress and leaves the strip empty.
			if (!MyHttpUtils.isNetworkConnected(this)) {
				hideProgress();
				showToast("网络异常,请稍后再试");
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < attachments.size(); i++) {
							InputStream is = Utils.downFile(
									attachments.get(i).replace(" ", "%20").replace("amp;", "").replace("amp%3B", ""));
							if (is != null) {
								// Random prefix from 100 to 999.
								int x = (int) (Math.random() * 900) + 100;
								// 序号免得两张同名；.jpg 不同于上传用的压缩副本（.JPEG），上传后删副本不删原图
								String filePath = SDPATH + x + "_" + i + ".jpg";
								Utils.writeFile(filePath, is);
								Bimp.drr.add(filePath);
								mFileNum = mFileNum + 1;
							} else {
								// A failed download only hides the progress; mFileNum then never
								// reaches attachments.size() - 1, so GET_TOKEN is not sent and the
								// strip is not rebuilt here.
								mHandle.sendEmptyMessage(UPLOAD_IMAGE);
							}
						}
						// For example, 3 attachments all downloaded leave mFileNum at 2, which
						// sends GET_TOKEN.
						if (mFileNum == attachments.size() - 1) {
							mHandle.sendEmptyMessage(GET_TOKEN);
						}
					}
				}).start();

			}
		} else {
			hideProgress();
		}
	}

	/**
	 * Bound to the thread that creates the activity, so the download thread touches views only
	 * through these messages.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TOKEN:
				hideProgress();
				imageLayout.removeAllViews();
				// One view per downloaded file, indices 0 to mFileNum.
				for (int i = 0; i < mFileNum + 1; i++) {
					createImageView(Bimp.drr.get(i), i);
				}
			// With no break above, GET_TOKEN also runs this case.
			case UPLOAD_IMAGE:
				hideProgress();
				break;
			}
		};
	};
	private void setBackPressed() {
		// Leaves without asking only when the body is empty and no images are attached; the title
		// is not checked.
		if (mContentView.getText().toString().length() <= 0 && Bimp.drr.size() <= 0) {
			ScreenManager.getScreenManager().goBlackPage();
			finish();
		} else {
			if (customDialog == null) {
				customDialog = new CustomDialog(GuardianNewActivity.this);
			}
			customDialog.setMessage(getString(R.string.dialog_marker_prompt));
			// Both dialog buttons are handled in ClickEvent: dialog_left_btn leaves,
			// dialog_right_btn only dismisses.
			customDialog.setOnLeftButtonClickListener(getString(R.string.dialog_ok2), null, new ClickEvent());
			customDialog.setOnRightButtonClickListener(getString(R.string.dialog_cancel), null, new ClickEvent());
			customDialog.show();
		}
	}
	@Override
	public void onBackPressed() {
		setBackPressed();
	}
	/**
	 * One listener for the form rows, the leave dialog and the signature popup, dispatched by view
	 * id; it holds no state, so separate instances behave the same.
	 */
	class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_receiverIcon:
			case R.id.linerlayout1:
				Intent intent = new Intent();
				intent.setClass(GuardianNewActivity.this, StudentListActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				// Request code 5 pairs with result code 5 in onActivityResult; the bundle passed
				// is empty.
				startActivityForResult(intent, 5);
				break;
			case R.id.linerlayout3:
				selectTime();
				break;
			case R.id.dialog_left_btn:
				customDialog.dismiss();
				ScreenManager.getScreenManager().goBlackPage();
				finish();
				break;
			case R.id.dialog_right_btn:
				customDialog.dismiss();
				break;
			case R.id.linerlayout2:
				setSenderSignDialog();
				break;
			case R.id.sender_sign1:
				mPopWind.dismiss();
				mSignTextView.setText(mSharePre.getUserName());
				msigType = SIGN_1;
				break;
			case R.id.sender_sign2:
				mPopWind.dismiss();
				mSignTextView.setText(mSharePre.getUserName() + "老师");
				msigType = SIGN_2;
				break;

			case R.id.sender_sign3:
				mPopWind.dismiss();
				String strName = mSharePre.getUserName();
				// Uses the first character of the name, so a two-character name gives that
				// character plus 老师.
				mSignTextView.setText(strName.substring(0, 1) + "老师");
				msigType = SIGN_3;
				break;

			}
		}
	}
}
