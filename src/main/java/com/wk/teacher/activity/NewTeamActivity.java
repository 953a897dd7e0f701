/*
 * Shows the 助学通团队 notifications as a chat-style list and lets the user post text or a picture to
 * them. Each server call goes through Controller with a request number, and replies come back to
 * showResult and isSucceed keyed by that number: 20001 loads messages, 20003 returns an upload key
 * and token, 20004 and 20005 report a post. A picture send runs from a camera or album result, to
 * a saved file in photoFile, to a 20003 token, a Qiniu upload and a 20005 post. A successful post,
 * or a push broadcast of type 12, reloads the list from last_notification_id "0" and then rewrites
 * the local TEACHER_MESSAGE row for message id 12.
 */
package com.wk.teacher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.TeamModel;
import com.wk.teacher.config.CommUrlPath;
import com.wk.teacher.config.NotifUrlPath;
import com.wk.teacher.fragment.MessageFragment;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.hx.PasteEditText;
import com.wk.teacher.util.BitmapHelp;
import com.wk.teacher.util.ImageCacheUtil;
import com.wk.teacher.util.ImgUtil;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.util.Utils;
import com.wk.teacher.view.CircleImageView;
import com.wk.teacher.wight.PopuWindowShortCut;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to every Controller it creates and handles the replies by request number, so the
 * same flags (isRefreshUp, isReceiver, isSendSuccFlag) decide what each 20001 reply does.
 */
public class NewTeamActivity extends BaseActivity implements OnClickListener, Qry {
	private TextView title_text_tv;
	private TextView title_left_btn;
	private TextView title_right_btn;
	private ImageButton btn_photo;
	private Button btn_send;
	private PasteEditText et_context;
	private PullToRefreshListView listView;

	/**
	 * "0" asks for the first page and is also how a full reload is forced. Otherwise it holds the
	 * id of the last item of the previous reply, so a pull-down fetches the page after it.
	 */
	private String last_notification_id = "0";
	private int page_size = 10;
	private List<TeamModel> allList;
	private TeamAdapter teamAdapter;
	private PopuWindowShortCut popuWindowShortCut;
	private SharedPre mSharedPre;
	private DisplayImageOptions options;

	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private Bitmap bitmap;
	private Dialog dialog;
	private View mAvatarView = null;
	private File photoFile;
	/**
	 * True while a pull-down is pending, so showResult prepends the reply instead of replacing the
	 * list. It is cleared by a failed request, an empty reply, or the prepend itself.
	 */
	private boolean isRefreshUp = false;
	/**
	 * Also the scroll target after a load, so the view lands on the row that was first before the
	 * prepend.
	 */
	private int size = 0;// 本次返回条数

	/**
	 * Set once setMessageNum has written the local row; it makes leaving the screen send the
	 * goback broadcast.
	 */
	private boolean isRefreshR = false;// 是否刷新
	/**
	 * Set by a type-12 push so the next successful 20001 reply resets the unread count.
	 */
	private boolean isReceiver = false;

	/**
	 * Summary text that setMessageNum writes into the local message row; pictures use "[图片]".
	 */
	private String sendContext = "";// 发送内容
	private String sendTime;// 发送时间
	private boolean isSendSucc = false;
	/**
	 * Marks a successful post whose reload has not arrived yet. showResult turns it into
	 * isSendSucc and fills sendTime from the reloaded list.
	 */
	private boolean isSendSuccFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("action.wk.teacher.com.MessagePush");
		registerReceiver(mBroadcastReceiver, mIntentFilter);

		mSharedPre = new SharedPre(this);

		// findByid must run first: doQuery calls getUpdataTime on listView, and the reply handlers
		// need listView and allList.
		findByid();
		doQuery();
	}

	// 实例化
	private void findByid() {
		title_text_tv = (TextView) findViewById(R.id.title_text_tv);

		title_left_btn = (TextView) findViewById(R.id.title_left_btn);
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);

		title_left_btn.setOnClickListener(this);
		title_left_btn.setText(R.string.back);

		title_left_btn.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.nav_button_back_default, 0, 0, 0);

		title_right_btn.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.nav_button_more_default, 0, 0, 0);
		title_text_tv.setText("助学通团队");

		title_right_btn.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.nav_button_more_default, 0, 0, 0);
		title_right_btn.setOnClickListener(this);

		allList = new ArrayList<TeamModel>();

		btn_photo = (ImageButton) findViewById(R.id.btn_photo);
		btn_photo.setOnClickListener(this);
		et_context = (PasteEditText) findViewById(R.id.et_context);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.list_team);
		listView.getLoadingLayoutProxy().setPullLabel("更新成功");
		listView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");

		// Used only for pictures on the right side, so they show ic_noml while loading or on
		// failure.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_noml)
				.showImageForEmptyUri(R.drawable.ic_noml).showImageOnFail(R.drawable.ic_noml)
				.showImageOnLoading(R.drawable.ic_noml).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	private void setContent() {
		// The adapter reads the allList field on every call, so after showResult replaces allList
		// only a notify is needed.
		if (teamAdapter == null) {
			teamAdapter = new TeamAdapter();
			listView.setAdapter(teamAdapter);
			listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Keeps last_notification_id from the previous reply, so the next page is
					// fetched and prepended.
					isRefreshUp = true;
					doQuery1();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Resets to "0" and leaves isRefreshUp false, so the reply replaces the whole
					// list.
					last_notification_id = "0";
					doQuery1();
				}
			});
		} else {
			teamAdapter.notifyDataSetChanged();
		}
		// Only the full-reload path calls this; there size equals the list length, so the list
		// scrolls to its end.
		listView.setSelection(size);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is skipped and the rest are shifted by one, so row n maps to allList
				// index n-1. Only rows with empty content, the picture rows, open PhotoActivity.
				if (position != 0) {
					if (allList != null
							&& TextUtils.isEmpty(allList.get(position - 1).getContent())) {
						// Strips the JSON-array wrapping from attachments, e.g. ["a\/b.jpg"]
						// becomes a/b.jpg, and passes it as a one-element array.
						String url = allList.get(position - 1).getAttachments().replace("[", "")
								.replace("]", "").replaceAll("\\\\", "").replaceAll("\"", "");
						String[] urls = { url };
						Intent intent = new Intent(NewTeamActivity.this, PhotoActivity.class);
						intent.putExtra("url", urls);
						intent.putExtra("position", "1");
						startActivity(intent);
					}
				}
			}
		});
	}

	private void getUpdataTime() {
		listView.getLoadingLayoutProxy().setReleaseLabel(
				"松开立即刷新   最后更新 :今天 " + TimeUtil.getSystemTimeNow());
	}

	/**
	 * 查询消息
	 */
	@Override
	public void doQuery() {
		// Differs from doQuery1 only in refreshing the release label and passing true, true to
		// Controller where doQuery1 passes false, false.
		getUpdataTime();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("account", mSharedPre.getAppNum());
		mRequestParams.put("page_size", page_size + "");
		mRequestParams.put("last_notification_id", last_notification_id);
		new Controller(this, this, true, true).onPost(
				new HttpQry(20001, NotifUrlPath.queryZhuxuetongTeamNotif, mRequestParams));
	}

	/**
	 * 查询消息
	 */
	private void doQuery1() {
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("account", mSharedPre.getAppNum());
		mRequestParams.put("page_size", page_size + "");
		mRequestParams.put("last_notification_id", last_notification_id);
		new Controller(this, this, false, false).onPost(
				new HttpQry(20001, NotifUrlPath.queryZhuxuetongTeamNotif, mRequestParams));
	}

	@Override
	public void showSuggestMsg() {
		showProgressBar();
	}

	@Override
	public void isSucceed(int num, boolean result) {
		// A failed request ends the refresh of either direction. A full reload that fails leaves
		// the list as it was.
		if (!result) {
			showToast("网络异常,请重新再试!");
			isRefreshUp = false;
			listView.onRefreshComplete();
		}
		// Only a successful load updates the local row. A push-triggered reload resets the count
		// alone, and a post-triggered one also writes detail and time.
		if (num == 20001) {
			if (result && isReceiver) {
				setMessageNum(false);
			} else if (result && isSendSucc) {
				setMessageNum(isSendSucc);
			}
		}
	}

	@Override
	public void showResult(int num, Object object) {
		if (num == 20001) {
			CommonalityModel result = (CommonalityModel) object;
			if ("0".equals(result.getStatus())) {
				size = result.getTeamModels().size();
				if (size > 0) {
					// Taken before the list is reversed, so it is the last item in reply order.
					// For example, ids [9,8,7] give "7".
					last_notification_id = result.getTeamModels().get(size - 1).getId();
					if (isRefreshUp) {
						isRefreshUp = false;
						listView.onRefreshComplete();
						// Inserting each item at index 0 reverses the page, matching the order of
						// a full reload: a reply [A,B,C] before [D] gives [C,B,A,D].
						for (int i = 0; i < size; i++) {
							allList.add(0, result.getTeamModels().get(i));
						}
						teamAdapter.notifyDataSetChanged();
						listView.setSelection(size);
					} else {
						// Empties the old list object and then adopts the reply itself, reversed.
						allList.clear();
						allList = result.getTeamModels();
						Collections.reverse(allList);
						setContent();
						listView.onRefreshComplete();
					}
					if (isSendSuccFlag) {
						isSendSucc = true;
						isSendSuccFlag = false;
						// create_time is scaled by 1000 before formatting, so "100" is passed as
						// "100000". In a full reload, index size-1 is the first item of the reply.
						sendTime = TimeUtil.getTime3((Long.parseLong(allList.get(size - 1)
								.getCreate_time()) * 1000) + "");
					}
				} else {
					// An empty page ends the refresh and keeps both the list and
					// last_notification_id.
					listView.onRefreshComplete();
					isRefreshUp = false;
				}
			}
		}

		if (num == 20003) {
			CommonalityModel result = (CommonalityModel) object;
			if ("0".equals(result.getStatus())) {
				// The 20003 reply to a picture send carries the storage key in obligate
				// and the upload token in msg.
				getUpload(result.getObligate(), result.getMsg());
			} else {
				showToast("网络异常,请重新再试!");
			}
		}

		if (num == 20004) {
			CommonalityModel result = (CommonalityModel) object;
			if ("0".equals(result.getStatus())) {
				// A successful post forces a full reload with the progress request. isSendSuccFlag
				// makes that reload record the send time and summary.
				last_notification_id = "0";
				isRefreshUp = false;
				isSendSuccFlag = true;
				doQuery();
			} else {
				showToast("网络异常,请重新再试!");
			}
		}

		if (num == 20005) {//发送消息
			// The input is cleared on every 20005 reply, failed ones included.
			et_context.setText("");
			CommonalityModel result = (CommonalityModel) object;
			if ("0".equals(result.getStatus())) {
				last_notification_id = "0";
				isRefreshUp = false;
				isSendSuccFlag = true;
				doQuery();
			} else {
				showToast("网络异常,请重新再试!");
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_btn:
			setBackPressed();
			break;
		case R.id.title_right_btn:
			Intent mIntent = new Intent(this, SchoolIntroductionActivity.class);
			mIntent.putExtra("title", "助学通团队");
			startActivity(mIntent);
			break;
		case R.id.btn_photo:
			getphoto();
			break;
		case R.id.btn_send:
			getSendMassage();
			break;
		default:
			break;
		}
	}

	private void getSendMassage() {
		String content = et_context.getText().toString();
		if (content == null || content.equals("")) {
			showToast("内容不能为空，请重新输入！");
		} else {
			// Stored so setMessageNum can write it as the message summary after the reload.
			sendContext = content;
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.put("content", content);
			mRequestParams.put("sender", mSharedPre.getAppNum());
			new Controller(NewTeamActivity.this, this, false, false).onPost(
					new HttpQry(20005, NotifUrlPath.sendZhuxuetongTeam, mRequestParams));
		}
	}

	/**
	 * 上传图片
	 */
	private void getCreateToken() {
		// Must run only after photoFile is saved, because the 20003 reply makes getUpload read
		// that file.
		showToast("上传中,请稍后!");
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("account", mSharedPre.getAppNum());
		mRequestParams.put("filename", "photo");
		mRequestParams.put("session_key", mSharedPre.getSessionKey());
		new Controller(NewTeamActivity.this, this, false, false).onPost(
				new HttpQry(20003, CommUrlPath.getAPIUpdateFile, mRequestParams));
	}

	private void getUpload(String key, String upload_token) {
		UploadManager uploadManager = new UploadManager();
		// Uploads photoFile under the key and token from the 20003 reply. The callback reads
		// success and download_url from the JSON body, and on success chains straight into the
		// 20005 post.
		uploadManager.put(photoFile, key, upload_token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				String url = "";
				try {
					if (response != null) {
						boolean success = response.getBoolean("success");
						if (success) {
							url = response.getString("download_url");
							getUploadID(url);
						} else {
							showToast("上传失败!");
						}
					} else {
						showToast("上传失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("网络异常,请重新再试!");
				}
			}
		}, null);
	}

	/**
	 * 发送已上传的图片
	 * 
	 * @param url
	 */
	private void getUploadID(String url) {
		RequestParams mRequestParams = new RequestParams();
		try {
			// The attachment is a one-element JSON array. The adapter and the click handler later
			// strip the brackets, backslashes and quotes of this format.
			JSONArray j = new JSONArray();
			j.put(url);
			mRequestParams.put("attachment", j);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Pictures have no text, so the summary is the "[图片]" placeholder.
		sendContext = "[图片]";
		mRequestParams.put("sender", mSharedPre.getAppNum());
		new Controller(NewTeamActivity.this, this, false, false).onPost(
				new HttpQry(20005, NotifUrlPath.sendZhuxuetongTeam, mRequestParams));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks return a code other than RESULT_OK and are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// 1、判断手机拍照是否旋转处理
				bitmap = BitmapHelp.getSmallBitmap(Environment.getExternalStorageDirectory()
						+ "/image.jpg");

				int degree = ImgUtil.readPictureDegree(Environment.getExternalStorageDirectory()
						+ "/image.jpg");
				bitmap = ImgUtil.rotaingImageView(degree, bitmap);

				// Saved under the current millisecond count, so each upload has its own file. The
				// bitmap is recycled afterwards because only photoFile is needed from here.
				photoFile = BitmapHelp.savePhotoToSDCard(bitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), String.valueOf(System.currentTimeMillis()));

				bitmap.recycle();
				bitmap = null;
				System.gc();
				getCreateToken();
				break;

			case CHOOSE_PICTURE:
				// The album returns a content URI, which is decoded to a resized bitmap before
				// saving.
				Uri uri = data.getData();
				upLoadImg(uri);
				break;
			}
		}
	}

	private void upLoadImg(final Uri uri) {
		bitmap = ImageCacheUtil.getResizedBitmap(null, null, this, uri, 320, false);
		if (bitmap != null) {
			// Saving runs off the main thread. The message then sends getCreateToken back through
			// mHandler, so photoFile is always set before the token request.
			new Thread() {
				@Override
				public void run() {
					photoFile = BitmapHelp.savePhotoToSDCard(bitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), String.valueOf(System.currentTimeMillis()));
					bitmap.recycle();
					bitmap = null;
					Message mMessage = new Message();
					mMessage.obj = bitmap;
					mMessage.what = TAKE_PICTURE;
					mHandler.sendMessage(mMessage);
				}
			}.start();
		} else {
			System.gc();
			showToast("请重新选择!");
		}
	}

	/**
	 * Created while the activity is constructed, so its messages run on that thread's looper.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TAKE_PICTURE:
				getCreateToken();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics start here and end in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getphoto() {
		// The dialog is built on first use and reused afterwards.
		if (mAvatarView == null) {
			mAvatarView = LayoutInflater.from(this).inflate(R.layout.choose_avatar,
					(ViewGroup) findViewById(R.id.dialog));
			dialog = new Dialog(this, R.style.CustomDialog);
			dialog.setContentView(mAvatarView);

			TextView choose_cam = (TextView) mAvatarView.findViewById(R.id.choose_cam);
			TextView choose_album = (TextView) mAvatarView.findViewById(R.id.choose_album);
			TextView choose_cancel = (TextView) mAvatarView.findViewById(R.id.choose_cancel);

			choose_cam.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Same path that onActivityResult reads for TAKE_PICTURE.
					Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
							"image.jpg"));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
					dialog.dismiss();
				}
			});
			choose_album.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setType("image/*");
					startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
					dialog.dismiss();
				}
			});
			choose_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Type "12" matches the message_id 12 that setMessageNum updates. The reload goes
			// without progress, and isReceiver makes its success reset the count.
			if (action.equals("action.wk.teacher.com.MessagePush")) {
				String type = intent.getStringExtra("type");
				if (!TextUtils.isEmpty(type) && type.equals("12")) {
					last_notification_id = "0";
					isRefreshUp = false;
					isReceiver = true;
					doQuery1();
				}
			}
		}
	};

	/**
	 * 判断两个时间差   不超出1分钟返回TRUE ,反之返回FALSE
	 * 
	 * @param date1
	 * @param date2
	 * @return boolean
	 */

	private boolean isWithinAMinute(long date1, long date2) {
		// Only a gap over 60 counts as apart; 1000 vs 950 gives 50 (true), 1100 vs 1000 gives 100
		// (false). Negative gaps also return true.
		if (date1 - date2 > 60) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Reads the allList field directly, so it follows any list that showResult assigns.
	 */
	class TeamAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return allList.size();
		}

		@Override
		public Object getItem(int position) {
			return allList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Inflated views are cached in a ViewHolder tag and reused when convertView is
			// recycled.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(NewTeamActivity.this).inflate(
						R.layout.item_team, null);
				vh.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);

				vh.right_title = (TextView) convertView.findViewById(R.id.right_title);

				vh.right_url = (ImageView) convertView.findViewById(R.id.right_url);
				vh.right_icon = (CircleImageView) convertView.findViewById(R.id.right_icon);

				vh.left_title = (TextView) convertView.findViewById(R.id.left_title);
				vh.left_url = (ImageView) convertView.findViewById(R.id.left_url);
				vh.left_icon = (ImageView) convertView.findViewById(R.id.left_icon);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Tests update_time but formats create_time. The position check below overwrites this
			// text and visibility anyway.
			if (!TextUtils.isEmpty(allList.get(postion).getUpdate_time())) {
				Long time = Long.parseLong(allList.get(postion).getCreate_time());
				vh.tv_sendtime.setText(Utils.getTimesOut(time) + "");
			}

			// Rows addressed to this account go on the left. Other rows go on the right with the
			// user's own avatar. Each branch hides the other side's views so a recycled row keeps
			// no stale layout.
			if (mSharedPre.getAppNum().equals(allList.get(postion).getReceiver())) {
				vh.right_icon.setVisibility(View.GONE);
				vh.right_title.setVisibility(View.GONE);
				vh.right_url.setVisibility(View.GONE);
				// Empty content marks a picture row whose image URL is unwrapped from attachments.
				if (allList.get(postion).getContent().equals("")) {

					vh.left_title.setVisibility(View.GONE);
					vh.left_url.setVisibility(View.VISIBLE);
					vh.left_icon.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							allList.get(postion).getAttachments().replace("[", "").replace("]", "")
									.replaceAll("\\\\", "").replaceAll("\"", ""), vh.left_url);

				} else {

					vh.left_title.setVisibility(View.VISIBLE);
					vh.left_url.setVisibility(View.GONE);
					vh.left_icon.setVisibility(View.VISIBLE);
					vh.left_title.setText(allList.get(postion).getContent());

				}

			} else {
				vh.left_title.setVisibility(View.GONE);
				vh.left_url.setVisibility(View.GONE);
				vh.left_icon.setVisibility(View.GONE);
				vh.right_icon.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(mSharedPre.getDefineAvatar())) {
					ImageLoader.getInstance().displayImage(mSharedPre.getDefineAvatar(),
							vh.right_icon);
				}
				if (allList.get(postion).getContent().equals("")) {

					vh.right_title.setVisibility(View.GONE);
					vh.right_url.setVisibility(View.VISIBLE);
					// Right-side pictures use options with placeholder images; left-side ones use
					// the loader's defaults.
					ImageLoader.getInstance().displayImage(
							allList.get(postion).getAttachments().replace("[", "").replace("]", "")
									.replaceAll("\\\\", "").replaceAll("\"", ""), vh.right_url,
							options);

				} else {
					vh.right_title.setVisibility(View.VISIBLE);
					vh.right_url.setVisibility(View.GONE);
					vh.right_title.setText(allList.get(postion).getContent());
				}
			}
			// Rebound on every bind. The popup is created once and shared, and returning false
			// leaves the long click unconsumed.
			vh.right_title.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (popuWindowShortCut == null) {
						popuWindowShortCut = new PopuWindowShortCut(NewTeamActivity.this, "");
					}
					popuWindowShortCut.popuWindonInit(v);
					return false;
				}
			});

			vh.left_title.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (popuWindowShortCut == null) {
						popuWindowShortCut = new PopuWindowShortCut(NewTeamActivity.this, "");
					}
					popuWindowShortCut.popuWindonInit(v);
					return false;
				}
			});

			// The first row always shows its time. Later rows hide it when within 60 of the row
			// before.
			if (postion == 0) {
				vh.tv_sendtime.setText(Utils.getTimesOut(Long.parseLong(allList
						.get(postion).getCreate_time()))
						+ "");
				vh.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				if (isWithinAMinute(Long.parseLong(allList.get(postion).getCreate_time()),
						Long.parseLong(allList.get(postion - 1).getCreate_time()))) {
					vh.tv_sendtime.setVisibility(View.GONE);
				} else {
					vh.tv_sendtime.setText(Utils.getTimesOut(Long.parseLong(allList
							.get(postion).getCreate_time()))
							+ "");
					vh.tv_sendtime.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's views: the time label, plus a text, picture and icon for each side.
	 */
	class ViewHolder {
		private TextView tv_sendtime;

		private TextView right_title;
		private ImageView right_url;
		private CircleImageView right_icon;

		private TextView left_title;
		private ImageView left_url;
		private ImageView left_icon;
	}

	@Override
	public void onBackPressed() {
		setBackPressed();
	}

	private void setBackPressed() {
		// Notifies the message screen only if this visit changed the local row or sent a message,
		// then clears both flags.
		if (isRefreshR || isSendSucc) {
			isRefreshR = false;
			isSendSucc = false;
			Intent mIntent = new Intent("action.wk.zxt.teacher.message.goback");
			sendBroadcast(mIntent);
		}
		ScreenManager.getScreenManager().goBlackPage();
		finish();
	}

	/**
	 * Writes a zero unread count to the local row for this account and message id 12; with
	 * isSendStatus it also writes the summary and time.
	 */
	private void setMessageNum(boolean isSendStatus) {
		isReceiver = false;
		isRefreshR = true;
		Map<String, Object> nameValues = new LinkedHashMap<String, Object>();
		nameValues.put("message_num", 0);// 消息数量  
		// If filtering leaves nothing, as for a picture, the summary falls back to "[图片]".
		if (TextUtils.isEmpty(StrUtils.getFilter(sendContext))) {
			sendContext = "[图片]";
		}
		if (isSendStatus) {
			nameValues.put("message_detail", StrUtils.getFilter(sendContext));// 消息详情  
			nameValues.put("message_time", sendTime);// 消息时间  
		}

		Map<String, Object> whereMap = new LinkedHashMap<String, Object>();
		whereMap.put("user_id", mSharedPre.getAppNum());
		whereMap.put("message_id", 12);
		MessageFragment.dbHelper.updateData("TEACHER_MESSAGE", nameValues, whereMap);
	}
}
