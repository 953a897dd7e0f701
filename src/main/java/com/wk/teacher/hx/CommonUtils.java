/*
 * Static helpers for the chat screens. They check for a usable network and a mounted external
 * storage card, build a short preview text for a chat message, and return the class name of the
 * foreground activity.
 */
package com.wk.teacher.hx;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.wk.teacher.R;

import java.util.List;

public class CommonUtils {
	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetWorkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network means no connection, so false is returned. A null context also
			// gives false.
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 检测sdcard是否可用
	 */
	public static boolean isExitsSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取消息内容提示
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		if (message != null && context != null) {
			// Text messages give their body text and images give a localized placeholder. Any
			// other type, or a null message or context, gives an empty string.
			switch (message.getType()) {
			case TXT: {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
				break;
			}
			case IMAGE: {
				digest = getString(context, R.string.picture);
				break;
			}
			default:
				System.err.println("error, unknow type");
				digest = "";
				break;
			}
		}

		return digest;
	}

	static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * 获取顶部的activity
	 */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task returns only the most recent one, whose top activity is the
		// foreground one. A null list gives an empty string.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

		if (runningTaskInfos != null) {
			return (runningTaskInfos.get(0).topActivity).getClassName();
		} else {
			return "";
		}
	}
}
