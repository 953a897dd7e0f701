/*
 * Sends homework and notification messages to the server and reacts to the replies. Each send
 * method shows the shared progress dialog, flattens id lists into comma-separated strings, fills
 * RequestParams and posts through a new Controller with this object as the Qry callback. The
 * controller's callbacks close the loop: isSucceed hides the dialog and shows a toast on failure.
 * showResult reads the reply status and, on success, clears the pending images, finishes the
 * activity and returns a refresh hint to its caller.
 */
package com.wk.teacher.util;

import android.app.Activity;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.config.NotifUrlPath;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.wight.CustomProgressDialog;

import java.util.List;

public class CreateNewMesaageHttp implements Qry {
	
	private Activity activity;
	/**
	 * Created in the constructor from the activity, and showProgress and hideProgress check
	 * isShowing so repeated calls do not show or dismiss it twice.
	 */
	public CustomProgressDialog mProgressView;
	
	public CreateNewMesaageHttp(Activity activity) {
		this.activity = activity;
		mProgressView = new CustomProgressDialog(activity);
	}
	 
	/**
	 * 显示菊花
	 * @return void
	 */
	public void showProgress(){
		if (mProgressView != null && !mProgressView.isShowing()) {
			mProgressView.show();
			mProgressView.mySetVisibility();
		}
	}
	/**@Description hideProgress()
	 * 隐藏菊花
	 * @return void
	 */
	public void hideProgress(){
		if (mProgressView != null && mProgressView.isShowing()) {
			mProgressView.dismiss();
			mProgressView.mySetGone();
		}
	}
	/**
	 * 发送学生作业
	 * @param url
	 * @param urlId
	 * @param title
	 * @param content
	 * @param sender
	 * @param sign
	 * @param school_id
	 * @param grade_id
	 * @param class_id
	 * @param student_id
	 * @param send_time
	 * @param attachmentList
	 */
	public void sendHomeWork(String url,int urlId, String title, String content,
			String sender, String sign, String school_id,
			List<String> grade_id, List<String> class_id,
			List<String> student_id, String send_time,
			List<String> attachmentList,String contact){
		showProgress();
		String grade_id_new = "";
		String class_id_new = "";
		String student_id_new = "";
		// Joins ids with commas and no trailing separator: ["3","7"] gives "3,7", while an empty
		// list leaves "".
		for (int i = 0; i < grade_id.size(); i++) {
			if (i == 0) {
				grade_id_new = grade_id.get(0);
			}else{
				grade_id_new += "," + grade_id.get(i);
			}
		}
		for (int i = 0; i < class_id.size(); i++) {
			if (i == 0) {
				class_id_new = class_id.get(0);
			}else{
				class_id_new += "," + class_id.get(i);
			}
		}
		for (int i = 0; i < student_id.size(); i++) {
			if (i == 0) {
				student_id_new = student_id.get(0);
			}else{
				student_id_new += "," + student_id.get(i);
			}
		}
		RequestParams params = new RequestParams();
		params.put("title", title);
		params.put("content", content);
		params.put("sender", sender);
		params.put("sign", sign);
		params.put("school_id", school_id);
		params.put("grade_id", grade_id_new);
		params.put("class_id", class_id_new);
		params.put("student_id", student_id_new);
		params.put("send_time", send_time);
		params.put("contact", contact);
		// receiver_count is the size of the student list, so grades or classes sent without
		// students count as zero.
		params.put("receiver_count", student_id.size());
		// The attachment field is sent only when there is at least one attachment, serialized by
		// JsonUtilComm.objectToJson.
		if (attachmentList.size() > 0) {
			params.put("attachment", JsonUtilComm.objectToJson(attachmentList));
		}
		doQuerySendMesage(url, urlId, params);
	}
	/**
	 * 发送给老师和部门的消息
	 * @param url
	 * @param urlId
	 * @param title
	 * @param content
	 * @param sender
	 * @param sign
	 * @param school_id
	 * @param teacher_id
	 * @param department_id
	 * @param send_time
	 * @param attachmentList
	 */
	public void sendSchool(String url,int urlId, String title, String content,
			String sender, String sign, String school_id,
			List<String> teacher_id, List<String> department_id,
			String send_time, List<String> attachmentList,String contact){
		showProgress();
		String string_new_teacher = "";
		String department_id_new = "";
		for (int i = 0; i < teacher_id.size(); i++) {
			if (i == 0) {
				string_new_teacher = teacher_id.get(0);
			}else{
				string_new_teacher += "," + teacher_id.get(i);
			}
		}
		for (int i = 0; i < department_id.size(); i++) {
			if (i == 0) {
				department_id_new = department_id.get(0);
			}else{
				department_id_new += "," + department_id.get(i);
			}
		}
		RequestParams params = new RequestParams();
		params.put("title", title);
		params.put("content", content);
		params.put("sender", sender);
		params.put("sign", sign);
		params.put("school_id", school_id);
		params.put("teacher_id",teacher_id);
		params.put("department_id", department_id);
		params.put("send_time", send_time);
		params.put("contact", contact);
		// receiver_count here counts only teacher ids, and department ids add nothing to it.
		params.put("receiver_count", teacher_id.size());
		if (attachmentList.size() > 0) {
			params.put("attachment", JsonUtilComm.objectToJson(attachmentList));
		}
		doQuerySendMesage(url, urlId, params);
	}
	
	private void doQuerySendMesage(String url,int urlId, RequestParams params){
		// A new Controller is built for every request, each bound to this object, so replies are
		// delivered to isSucceed and showResult here.
		Controller mController = new Controller(activity, this, true, true);
		HttpQry mQry = new HttpQry(urlId, url, params);
		mController.onPost(mQry);
	}

	@Override
	public void doQuery() {
		
	}

	@Override
	public void showSuggestMsg() {
			
	}

	@Override
	public void isSucceed(int id, boolean isSucceed) {
		// The three send ids share one branch where only a failed request shows a toast. The
		// dialog is hidden for every id, including ones not listed.
		switch (id) {
			case NotifUrlPath.sendHomeworkId:
			case NotifUrlPath.sendGuardianNotifId:
			case NotifUrlPath.sendTeacherNotifId:
				if (!isSucceed) {
					T.showLong(activity, "发送失败！");
				}
			break;
		}
		hideProgress();
	}

	@Override
	public void showResult(int id, Object object) {
		// The reply object is cast before the id is checked, so every id passed here must carry a
		// CommonalityModel.
		CommonalityModel mCommonalityModel = (CommonalityModel) object;
		switch (id) {
		case NotifUrlPath.sendHomeworkId:
		case NotifUrlPath.sendGuardianNotifId:
			// Status "0" is success, "402" means the receivers must be chosen again, and any other
			// status is a generic failure. Guardian notices share the homework branch, so they
			// also send back the "homework" refresh value.
			if (mCommonalityModel.getStatus().equals("0")) {
				T.showLong(activity, "发送成功！");
				Bimp.drr.clear();
				ScreenManager.getScreenManager().goBlackPage();
				Intent intent1 = new Intent();
				intent1.putExtra("Refresh", "homework");
				activity.setResult(Activity.RESULT_OK,intent1);
				activity.finish();
			} else if(mCommonalityModel.getStatus().equals("402")){
				T.showLong(activity, "发送失败，请重新选择接收人！");
			}else{
				T.showLong(activity, "发送失败！");
			}
			break;
		case NotifUrlPath.sendTeacherNotifId:
			if (mCommonalityModel.getStatus().equals("0")) {
				T.showLong(activity, "发送成功！");
				// This is the same flow as the homework branch, except that the Refresh extra is
				// set to "teacher_msg".
				Bimp.drr.clear();
				ScreenManager.getScreenManager().goBlackPage();
				Intent intent1 = new Intent();
				intent1.putExtra("Refresh", "teacher_msg");
				activity.setResult(Activity.RESULT_OK,intent1);
				activity.finish();
			} else if(mCommonalityModel.getStatus().equals("402")){
				T.showLong(activity, "发送失败，请重新选择接收人！");
			}else{
				T.showLong(activity, "发送失败！");
			}
			break;
		}
	}

}
