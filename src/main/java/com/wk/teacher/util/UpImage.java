/*
 * Sends homework or school notices to a server and shows a progress dialog while each request
 * runs. Each send method shows the dialog, joins id lists into comma-separated strings, fills
 * RequestParams and posts through MyHttpUtils with a JSON response handler. The handler hides the
 * dialog on every outcome. On a 200 reply whose status field is "0", it clears Bimp.drr, calls the
 * screen manager, sets an OK result that names what to refresh, and finishes the activity. The
 * activity passed to the constructor is the one that gets the toasts and the result and is
 * finished.
 */
package com.wk.teacher.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wk.teacher.wight.CustomProgressDialog;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpImage {

	private Activity activity;
	/**
	 * Created once in the constructor and reused by showProgress and hideProgress for every
	 * request made through this instance.
	 */
	public CustomProgressDialog mProgressView;

	public UpImage(Activity c) {
		this.activity = c;
		mProgressView = new CustomProgressDialog(c);
	}

	// 显示等待界面
	public void showProgress() {
		// The isShowing guard means a second send started while one is in flight does not show the
		// dialog again.
		if (mProgressView != null && !mProgressView.isShowing()) {
			mProgressView.show();
			mProgressView.mySetVisibility();
		}
	}

	// 隐藏等待界面
	public void hideProgress() {
		// Acts only while the dialog is showing, so each callback can call this even when the
		// dialog is already gone.
		if (mProgressView != null && mProgressView.isShowing()) {
			mProgressView.dismiss();
			mProgressView.mySetGone();
		}
	}

	// 发作业
	public void sendHomeWork(String url, String title, String content,
			String sender, String sign, String school_id,
			List<String> grade_id, List<String> class_id,
			List<String> student_id, String send_time,
			List<String> attachmentList, String contact) {
		showProgress();
		String grade_ids = "";
		String class_ids = "";
		String student_ids = "";

		// Joins the ids with commas and no trailing comma: ["3","5","7"] gives "3,5,7", and an
		// empty list leaves "". A null list throws.
		for (int i = 0; i < grade_id.size(); i++) {
			if (i == 0)
				grade_ids = grade_id.get(0);
			else
				grade_ids = grade_ids + "," + grade_id.get(i);
		}

		for (int i = 0; i < class_id.size(); i++) {
			if (i == 0)
				class_ids = class_id.get(0);
			else
				class_ids = class_ids + "," + class_id.get(i);
		}

		for (int i = 0; i < student_id.size(); i++) {
			if (i == 0)
				student_ids = student_id.get(0);
			else
				student_ids = student_ids + "," + student_id.get(i);
		}

		RequestParams params = new RequestParams();
		params.put("title", title);
		params.put("content", content);
		params.put("sender", sender);
		params.put("sign", sign);
		params.put("school_id", school_id);
		params.put("grade_id", grade_ids);
		params.put("class_id", class_ids);
		params.put("student_id", student_ids);
		params.put("send_time", send_time);
		params.put("contact", contact);// 联系电话
		// receiver_count is the number of student ids only, not the number of grades or classes.
		params.put("receiver_count", student_id.size());// 接收人数

		// attachmentList must be non-null. When it is empty, no attachment field is sent;
		// otherwise the whole list goes as one JSON string.
		if (attachmentList.size() > 0) {
			params.put("attachment", JsonUtilComm.objectToJson(attachmentList));
		}

		// Both onFailure overloads, one for a plain-text body and one for a JSON error body, hide
		// the dialog and show the same network-error toast.
		MyHttpUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				hideProgress();
				T.showLong(activity, "网络异常！");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				hideProgress();
				T.showLong(activity, "网络异常！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Only exactly 200 counts as sent, so any other success code shows the failure
				// toast. A missing status field throws JSONException, which is only printed, so no
				// toast appears.
				if (200 == statusCode) {
					Log.i("Fromjson", response.toString());
					try {
						if (response.getString("status").equals("0")) {
							T.showLong(activity, "发送成功！");
							// Bimp.drr is cleared only on a status "0" reply, so a failed send
							// leaves it as it was.
							Bimp.drr.clear();
							ScreenManager.getScreenManager().goBlackPage();

							Intent intent = new Intent();
							// Passes "homework" back under the Refresh key with RESULT_OK before
							// the activity finishes.
							intent.putExtra("Refresh", "homework");
							activity.setResult(Activity.RESULT_OK, intent);
							activity.finish();

						} else {
							T.showLong(activity, "发送失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					T.showLong(activity, "发送失败！");
				}
				// Runs after every branch above, including the caught JSONException, so the dialog
				// never stays up after a reply.
				hideProgress();
			}
		});
	}

	// 发学校信息
	public void sendSchool(String url, String title, String content,
			String sender, String sign, String school_id,
			List<String> user_id, List<String> department_id,
			String send_time, List<String> attachmentList, String contact) {
		showProgress();
		String user_ids = "";
		String org_ids = "";

		// Same comma join as in sendHomeWork, applied to user ids and then department ids.
		for (int i = 0; i < user_id.size(); i++) {
			if (i == 0)
				user_ids = user_id.get(0);
			else
				user_ids = user_ids + "," + user_id.get(i);
		}

		for (int i = 0; i < department_id.size(); i++) {
			if (i == 0)
				org_ids = department_id.get(0);
			else
				org_ids = org_ids + "," + department_id.get(i);
		}

		RequestParams params = new RequestParams();
		params.put("title", title);
		params.put("content", content);
		params.put("sender", sender);
		params.put("sign", sign);
		params.put("school_id", school_id);
		params.put("teacher_id", user_id);
		params.put("department_id", department_id);
		params.put("send_time", send_time);
		params.put("contact", contact);// 联系电话
		// receiver_count counts user ids only; departments add nothing to it.
		params.put("receiver_count", user_id.size());// 接收人数
		if (attachmentList.size() > 0) {
			params.put("attachment", JsonUtilComm.objectToJson(attachmentList));
		}

		MyHttpUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				hideProgress();
				T.showLong(activity, "网络异常！");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				hideProgress();
				T.showLong(activity, "网络异常！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (200 == statusCode) {
					Log.i("Fromjson", response.toString());
					try {
						if (response.getString("status").equals("0")) {
							T.showLong(activity, "发送成功！");
							Bimp.drr.clear();
							ScreenManager.getScreenManager().goBlackPage();

							Intent intent = new Intent();
							// Same result flow as sendHomeWork, but the Refresh extra is
							// "teacher_msg".
							intent.putExtra("Refresh", "teacher_msg");
							activity.setResult(Activity.RESULT_OK, intent);
							activity.finish();

						} else {
							T.showLong(activity, "发送失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					T.showLong(activity, "发送失败！");
				}
				hideProgress();
			}
		});
	}

}
