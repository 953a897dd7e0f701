/*
 * Base for the app's activities: onCreate sets up shared static state (activity list, database
 * helper, a single SharedPre, bitmap utils, cached screen width) and this activity's two progress
 * dialogs, so subclasses must call super.onCreate before using sp or the dialogs. It also offers
 * toasts, a POST that checks connectivity first, progress dialog show, hide and toggle helpers, a
 * capped saved-account list, message notifications and the chat login. onResume reports the resume
 * to EMChatManager.
 */
package com.wk.teacher.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.Constans;
import com.wk.teacher.db.DbHelper;
import com.wk.teacher.foregin.ParentsAssistantApplication;
import com.wk.teacher.hx.CommonUtils;
import com.wk.teacher.util.Md5;
import com.wk.teacher.util.MyHttpUtils;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.wight.CustomProgressDialog;
import com.wk.teacher.wight.SendProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity implements Cons {
	protected NotificationManager notificationManager;
	public static Activity mainActiviy = null;
	public static Activity mastCloseActiviy = null;
	/**
	 * Shared by every subclass: created lazily by setListActivity and emptied by closeActivity.
	 */
	public static List<Activity> listActivity = null;
	/**
	 * Built once from the first activity to reach onCreate and reused by all later ones; the
	 * static loginHX also reads it.
	 */
	public static SharedPre sp = null;
	public static DbHelper dbHelper;
	protected CustomProgressDialog mProgressView;
	private SendProgressDialog mSendProgresView;
	public static BitmapUtils bitmapUtils;
	/**
	 * Fixed id, so each new message notification replaces the previous one instead of stacking.
	 */
	private static final int notifiId = 11;
	public ScreenManager screenManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListActivity();
		// Reassigned from DbHelper.getInstance on every onCreate.
		dbHelper = DbHelper.getInstance(this);
		mProgressView = new CustomProgressDialog(this);
		mSendProgresView = new SendProgressDialog(this);
		if (sp == null) {
			sp = new SharedPre(this);
		}
		bitmapUtils = ParentsAssistantApplication.bitmapUtils;
		notificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		screenManager = ScreenManager.getScreenManager();
		GetWidth();
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int res) {
		Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
	}

	protected void showToastLong(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 初始化Activity列表
	 */
	public void setListActivity() {
		if (listActivity == null) {
			listActivity = new ArrayList<Activity>();
		}
	}
	/**
	 * 关闭Activity
	 */
	public void closeActivity() {
		// Relies on setListActivity having run, which onCreate ensures; each listed activity is
		// finished, then the list is emptied.
		for (Activity activity : listActivity) {
			activity.finish();
		}
		listActivity.clear();
	}
	
	/**
	 * 显示进度条
	 */
	protected void showP() {
		if (mSendProgresView != null && !mSendProgresView.isShowing()) {
			mSendProgresView.show();
			mSendProgresView.mySetVisibility();
		}
	}

	/**
	 * 隐藏进度条
	 */
	protected void hideP() {
		if (mSendProgresView != null && mSendProgresView.isShowing()) {
			mSendProgresView.dismiss();
			mSendProgresView.mySetGone();
		}
	}
	/**
	 * 显示进度条
	 */
	protected void showProgress() {
		if (mProgressView != null && !mProgressView.isShowing()) {
			mProgressView.show();
			mProgressView.mySetVisibility();
		}
	}

	/**
	 * 隐藏进度条
	 */
	protected void hideProgress() {
		if (mProgressView != null && mProgressView.isShowing()) {
			mProgressView.dismiss();
			mProgressView.mySetGone();
		}
	}

	/**
	 * 提交网络
	 */
	protected void onPost(String url, RequestParams params,
			AsyncHttpResponseHandler res) {
		// When offline the request is not sent and res gets no callback; the progress dialog is
		// hidden and a network error toast is shown instead.
		if (MyHttpUtils.isNetworkConnected(this)) {
			MyHttpUtils.post(url, params, res);
		} else {
			hideProgress();
			showToast(R.string.network_no_error_prompt);
		}
	}

	/**
	 * 显示或关闭dialog方法
	 */
	protected void showProgressBar() {
		if (mProgressView == null) {
			mProgressView = new CustomProgressDialog(this);
		}
		// Toggle: shows the dialog when hidden and dismisses it when showing, so paired calls open
		// and then close it.
		if (!mProgressView.isShowing()) {
			mProgressView.show();
			mProgressView.mySetVisibility();
		} else {
			mProgressView.dismiss();
			mProgressView.mySetGone();
		}
	}

	protected void showProgressBar(Activity activity) {
		if (null != activity && !activity.isFinishing()) {
			// A dialog is only built here when none exists and this activity has a parent;
			// otherwise, with no dialog, nothing is shown.
			if (mProgressView == null && this.getParent() != null) {
				mProgressView = new CustomProgressDialog(this.getParent());
			}
			if (null != mProgressView) {
				if (!mProgressView.isShowing()) {
					mProgressView.show();
					mProgressView.mySetVisibility();
				} else {
					mProgressView.dismiss();
					mProgressView.mySetGone();
				}
			}

		}
	}

	public void saveUserInfo(String user, String password) {
		String userInfoStr = sp.getAccountInfo();
		// The new entry goes first, followed by the stored comma-separated "user=password"
		// entries, skipping this user's old entry and anything past index 3. E.g. stored
		// "a=1,b=2,c=3,d=4,e=5" and saving b=9 gives "b=9,a=1,c=3,d=4", so at most five entries
		// remain.
		String result = user + "=" + password;
		if (!StrUtils.isNull(userInfoStr)) {
			String userInfos[] = userInfoStr.split(",");
			for (int i = 0; i < userInfos.length; i++) {
				if (i > 3) {// 对保存登陆信息 做下限制
					break;
				}
				String userInfo[] = userInfos[i].split("=");
				if (!userInfo[0].equals(user)) {
					result += "," + userInfos[i];
				}
			}
		}
		sp.saveAccountInfo(result);
	}

	/**
	 * 新消息提示
	 */
	protected void notifyNewMessage(EMMessage message) {

		// 判断app是否在前台
		if (EasyUtils.isAppRunningForeground(this)) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(getApplicationInfo().icon)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);
			String ticker = CommonUtils.getMessageDigest(message, this);
			if (message.getType() == EMMessage.Type.TXT)
				ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
			mBuilder.setTicker(ticker);

			mBuilder.setContentText(ticker);
			mBuilder.setContentTitle("助学通");
			// 点击的意图ACTION是跳转到Intent
			Intent resultIntent = new Intent(this, MainActivity.class);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ONE_SHOT lets the tap intent fire only once; tapping opens MainActivity with
			// FLAG_ACTIVITY_NEW_TASK.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 11,
					resultIntent, PendingIntent.FLAG_ONE_SHOT);
			mBuilder.setContentIntent(pendingIntent);
			Notification notification = mBuilder.getNotification();
			notificationManager.notify(notifiId, notification);
		}
	}

	/**
	 * 获取屏幕宽度
	 */
	public void GetWidth() {
		// The width is measured only while the cached value is still 0, so the first activity to
		// run sets it for all later ones.
		if (Constans.windos_Width_ == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Constans.windos_Width_ = dm.widthPixels;// 获取屏幕分辨率宽度
		}
	}
	
	/**
	 * 初始化环信用户登录
	 * */
	public static void loginHX() {
		try {
			// Static and reads sp, so some activity must have run onCreate first; the password
			// passes through Md5.En twice. On success, groups and conversations are loaded into
			// memory; progress and errors are ignored.
			EMChatManager.getInstance().login(sp.getAppNum(), Md5.En(Md5.En(sp.getLoginPwd())),
					new EMCallBack() {// 回调

						@Override
						public void onSuccess() {
							// 加载所有群组信息到内存
							EMGroupManager.getInstance().loadAllGroups();
							// 加载所有会话到内存
							EMChatManager.getInstance().loadAllConversations();
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
						}
					});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
	}
	/**
	 * 获取版本名
	 */
	public String getVersionCode() {
		// Despite the method's name, it returns "V" followed by versionName, or "" when the
		// package lookup fails.
		String versionName = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager
					.getPackageInfo(getPackageName(),
							PackageManager.GET_CONFIGURATIONS);
			versionName = "V" + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
