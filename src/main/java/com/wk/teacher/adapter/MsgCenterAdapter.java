/*
 * Renders notification records as list rows and lets the user agree to or refuse a pending one
 * through a server call. getView picks which of the three action and label views to show from each
 * record's status, origin and the stored school id, and wires the click handlers. For a status 0
 * row, the confirm dialog stores the row position, notification id and decision flag in fields,
 * then doQuery posts them through Controller. Controller reports back through the Qry callbacks
 * isSucceed and showResult, which dismiss the progress dialog and, when a status arrives, write it
 * into the row at mPosition and refresh the list. The request fields hold only the values of the
 * most recently confirmed decision.
 */
package com.wk.teacher.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.activity.AddSchoolActivity;
import com.wk.teacher.activity.PersonalInfoActivity;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.MessageStatus;
import com.wk.teacher.bean.NotificationCenterData;
import com.wk.teacher.config.NotifUrlPath;
import com.wk.teacher.fragment.MessageFragment;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.util.T;
import com.wk.teacher.view.RoundImageView;

import java.util.List;

/**
 * 消息中心适配器
 * 
 */
public class MsgCenterAdapter extends BaseAdapter implements Qry {

	/**
	 * Cast to Activity in doQuery and in the status 2/3 click handler, so the adapter needs an
	 * Activity context for those paths.
	 */
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<NotificationCenterData> notificationCenterList;
	/**
	 * Two SharedPre instances share one context: this one supplies school name, user name and
	 * mobile to the click handler, and mSharePre supplies school id and app number.
	 */
	private SharedPre sharedPre;
	private SharedPre mSharePre;
	// 转圈
	private ProgressDialog progress;
	/**
	 * Id of the notification being decided, filled by a dialog's confirm handler just before
	 * doQuery sends it.
	 */
	private String notification_id;
	// 接受还是拒绝处理
	private String decide_flag = null;
	/**
	 * Row that upDataView overwrites when the server replies; it is set together with
	 * notification_id.
	 */
	private int mPosition;

	public MsgCenterAdapter(Context context) {
		this.mContext = context;
		sharedPre = new SharedPre(mContext);
		mLayoutInflater = LayoutInflater.from(context);
		mSharePre = new SharedPre(this.mContext);
	}

	/**
	 * Stores the list reference as given. getCount dereferences it, so setData must run before the
	 * list asks for rows, and later changes to the list need notifyDataSetChanged.
	 */
	public void setData(List<NotificationCenterData> notificationCenterList) {
		this.notificationCenterList = notificationCenterList;
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {

		public TextView msgCenterTitle;
		public RoundImageView msgCenterIcon;
		public TextView addSchoolbut;
		public TextView msgCenterConect;
		public TextView msgCenterSeder;
		public TextView messageRemove;
		public TextView messageBtn;
	}

	public int getCount() {
		return notificationCenterList.size();
	}

	public Object getItem(int position) {
		return notificationCenterList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each of statuses 0 to 4 sets the visibility of all three action views, so a recycled row
	 * keeps none from its previous record; any other status value leaves the recycled visibility
	 * as it was.
	 */
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.message_center_iterm, null);
			viewHolder.msgCenterTitle = (TextView) convertView
					.findViewById(R.id.messageCenterTypeTitle);
			viewHolder.msgCenterConect = (TextView) convertView
					.findViewById(R.id.messageCenterTypeConect);
			viewHolder.msgCenterSeder = (TextView) convertView
					.findViewById(R.id.messageCenterSender);
			viewHolder.messageBtn = (TextView) convertView
					.findViewById(R.id.messageBtn);
			viewHolder.msgCenterIcon = (RoundImageView) convertView
					.findViewById(R.id.messageCenterImage);
			viewHolder.messageRemove = (TextView) convertView.findViewById(R.id.messageRemove);
			viewHolder.addSchoolbut = (TextView) convertView
					.findViewById(R.id.messageCenterBut);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.msgCenterTitle.setText(notificationCenterList.get(position)
				.getTitle() + "");
		
		String sender_avatar = notificationCenterList.get(position).getSender_avatar();
		// A null or empty avatar falls back to the default picture, so a recycled row does not
		// show the previous sender's image.
		if (sender_avatar != null && !sender_avatar.equals("")) {
			ImageLoader.getInstance().displayImage(sender_avatar,
					viewHolder.msgCenterIcon);
		} else {
			viewHolder.msgCenterIcon.setImageResource(R.drawable.photo_default);
		}

		viewHolder.msgCenterConect.setText(notificationCenterList.get(position)
				.getContent());

		int notifStatus = notificationCenterList.get(position).getStatus();
		// Status picks the controls: 0 may show the agree button (addSchoolbut) and the refuse
		// button (messageBtn), 1 and 4 show only a text label in messageRemove, and 2 and 3 may
		// show addSchoolbut, whose click opens the add-school or personal-info screen.
		switch (notifStatus) {
		// 未处理的
		case 0:
			// 如果是园长,且自己有园所
			if (notificationCenterList.get(position).getOrigin() == 1
					&& MessageFragment.isManger&& mSharePre.getSchoolId().length()>0) {
				// Both outer branches end in the same two buttons, so a pending row gets them
				// exactly when MessageFragment.authJoin or isManger is true. These static flags
				// are read at bind time, so a change shows only after a rebind.
				viewHolder.messageRemove.setVisibility(View.GONE);
				viewHolder.addSchoolbut.setVisibility(View.VISIBLE);
				viewHolder.messageBtn.setVisibility(View.VISIBLE);
				viewHolder.addSchoolbut
						.setText(R.string.apply_school_oks);
				viewHolder.messageBtn
						.setText(R.string.apply_school_disagree);
			} else {
				if (MessageFragment.authJoin || MessageFragment.isManger) {
					viewHolder.messageRemove.setVisibility(View.GONE);
					viewHolder.addSchoolbut.setVisibility(View.VISIBLE);
					viewHolder.messageBtn.setVisibility(View.VISIBLE);
					viewHolder.addSchoolbut
							.setText(R.string.apply_school_oks);
					viewHolder.messageBtn
							.setText(R.string.apply_school_disagree);
				} else {
					viewHolder.addSchoolbut.setVisibility(View.GONE);
					viewHolder.messageRemove.setVisibility(View.GONE);
					viewHolder.messageBtn.setVisibility(View.GONE);
				}
			}

			break;
		// 同意的
		case 1:
			viewHolder.addSchoolbut.setVisibility(View.GONE);
			viewHolder.messageRemove.setVisibility(View.VISIBLE);
			viewHolder.messageBtn.setVisibility(View.GONE);
			viewHolder.messageRemove.setText(R.string.apply_school_ok);
			break;
		// 不同意的
		case 2:
			viewHolder.addSchoolbut.setVisibility(View.VISIBLE);
			viewHolder.messageRemove.setVisibility(View.GONE);
			viewHolder.messageBtn.setVisibility(View.GONE);
			// Only a record with origin 1, origin_id 0 and an empty stored school id keeps
			// addSchoolbut visible with the apply_school_no text; any other refused record hides
			// it and shows the apply_school_Remove label instead.
			if (notificationCenterList.get(position).getOrigin() == 1 && mSharePre.getSchoolId().length() <= 0 && notificationCenterList.get(position).getOrigin_id() ==0 ) {
				viewHolder.addSchoolbut.setText(R.string.apply_school_no);
			}else{
				viewHolder.addSchoolbut.setVisibility(View.GONE);
				viewHolder.messageRemove.setVisibility(View.VISIBLE);
				viewHolder.messageRemove.setText(R.string.apply_school_Remove);
			}
			break;
		case 3:
			// TextUtils.isEmpty also treats a null school id as empty; with no school,
			// addSchoolbut shows apply_school_del, and with a school all three views are hidden.
			if (TextUtils.isEmpty(mSharePre.getSchoolId())) {
				viewHolder.addSchoolbut.setVisibility(View.VISIBLE);
				viewHolder.messageRemove.setVisibility(View.GONE);
				viewHolder.messageBtn.setVisibility(View.GONE);
				viewHolder.addSchoolbut.setText(R.string.apply_school_del);
			} else {
				viewHolder.addSchoolbut.setVisibility(View.GONE);
				viewHolder.messageRemove.setVisibility(View.GONE);
				viewHolder.messageBtn.setVisibility(View.GONE);
				viewHolder.messageRemove.setText(R.string.apply_school_del);
			}
			break;
		// 已处理的
		case 4:
			viewHolder.addSchoolbut.setVisibility(View.GONE);
			viewHolder.messageRemove.setVisibility(View.VISIBLE);
			viewHolder.messageBtn.setVisibility(View.GONE);
			viewHolder.messageRemove.setText(R.string.apply_already_resolved);
			break;
		}

		//同意
		if (notifStatus == 0) {
			viewHolder.addSchoolbut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					decide_flag = "agree";
					new AlertDialog.Builder(mContext)
							.setTitle("确认")
							.setMessage("是否同意请求？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The progress dialog is kept in a field so that
											// isSucceed and showResult can dismiss it when
											// Controller reports back.
											progress = ProgressDialog
													.show(
															mContext,

															"处理请求",

															"正在处理,请稍候...");
											// Position and id come from the final position
											// parameter when the user confirms, so the reply is
											// applied to the row that was tapped.
											mPosition = position;
											notification_id = notificationCenterList
													.get(position).getId()
													+ "";
											doQuery();
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			});

			viewHolder.messageBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Same flow as the agree button, differing only in the flag that is sent and
					// the dialog text.
					decide_flag = "refuse";
					new AlertDialog.Builder(mContext)
							.setTitle("确认")
							.setMessage("确定拒绝请求？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											progress = ProgressDialog
													.show(
															mContext,

															"处理请求",

															"正在处理,请稍候...");
											mPosition = position;
											notification_id = notificationCenterList
													.get(position).getId()
													+ "";
											doQuery();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			});
		} else if (2 == notifStatus || 3 == notifStatus) {
			viewHolder.addSchoolbut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Re-reads the record at click time; the test passes whenever the stored
					// school name is empty or the record's current status is 2 or 3.
					if (TextUtils.isEmpty(sharedPre.getSchoolName())
							|| (notificationCenterList.get(position).getStatus() == 3 || notificationCenterList
									.get(position).getStatus() == 2)) {
						Intent intent;
						// Joining a school needs both a user name and a mobile number; if either
						// is missing, the user is asked to complete the profile and is sent to
						// PersonalInfoActivity instead.
						if (!StrUtils.isNull(sharedPre.getUserName())
								&& !StrUtils.isNull(sharedPre.getMobile())) {
							intent = new Intent(mContext,
									AddSchoolActivity.class);
						} else {
							T.showLong(mContext, "请完善个人资料");
							intent = new Intent(mContext,
									PersonalInfoActivity.class);
						}
						ScreenManager.getScreenManager().StartPage(
								(Activity) mContext, intent, true);
					}

				}
			});
		}
		//设置是园长还是老师发送的消息
		if(notificationCenterList.get(position).getOrigin() == 1 ||  !TextUtils.isEmpty(notificationCenterList.get(position).getSign()) ){
			viewHolder.msgCenterSeder.setText(notificationCenterList.get(position).getSign());
		}else{
			viewHolder.msgCenterSeder.setText("");
			// 不同意
			if (notifStatus == 2) {
				viewHolder.msgCenterSeder.setText("申请已拒绝");
			}
			// 同意
			if (notifStatus == 1) {
				viewHolder.msgCenterSeder.setText("申请已同意");
			}
		}

		notificationCenterList.get(position).getUpdate_time();

		return convertView;
	}

	/**
	 * Applies the server's reply to the row at mPosition by writing the new status and sign into
	 * the list. notifyDataSetChanged then rebinds, so the row's controls switch according to the
	 * status switch. A null MessageStatus shows the network error toast and leaves the row
	 * unchanged.
	 */
	private void upDataView(MessageStatus messageStatus) {
		if (null != messageStatus) {
			notificationCenterList.get(mPosition).setStatus(
					messageStatus.getStatus());
			notificationCenterList.get(mPosition).setSign(
					messageStatus.getSign() + "");
			this.notifyDataSetChanged();
			Toast.makeText(mContext, "处理完成!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, "网络异常，请稍后再试!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts notification_id, the manager's app number and decide_flag to the decideAdd endpoint,
	 * tagged decideAddId so the callbacks can recognise the reply. It reads the fields set by a
	 * confirm handler, so it only makes sense after one has run.
	 */
	@Override
	public void doQuery() {
		RequestParams params = new RequestParams();
		params.put("notification_id", notification_id);
		params.put("manager", mSharePre.getAppNum());
		params.put("decide_flag", decide_flag);
		new Controller((Activity) mContext, this, true, true)
				.onPost(new HttpQry(
						NotifUrlPath.decideAddId,
						NotifUrlPath.decideAdd, params));
	}

	@Override
	public void showSuggestMsg() {
	}

	/**
	 * A failed decideAdd request shows the network error toast. The progress dialog is dismissed
	 * for every tag, which relies on a confirm handler having set the field first.
	 */
	@Override
	public void isSucceed(int tag, boolean isSucceed) {
		if (NotifUrlPath.decideAddId == tag
				&& !isSucceed) {
			Toast.makeText(mContext, "网络异常，请稍后再试!", Toast.LENGTH_SHORT).show();
		}
		progress.dismiss();
	}

	/**
	 * Casts the result to CommonalityModel for every tag, but passes its MessageStatus to
	 * upDataView only for decideAddId; the progress dialog is dismissed here as well.
	 */
	@Override
	public void showResult(int tag, Object result) {
		CommonalityModel mCommonalityModel = (CommonalityModel) result;
		if (NotifUrlPath.decideAddId == tag) {
			upDataView(mCommonalityModel.getMessageStatus());
		}
		progress.dismiss();
	}

}
