/*
 * Lists class chat groups, each with an open/closed switch icon whose state is kept in isCheckMap
 * by row position. setData seeds that map from each bean's huanxin_group_switch, and tapping a row
 * opens the group chat only while its switch is on. Tapping the icon asks for confirmation and
 * then posts the opposite state to Cons.groupSwitch through a Controller, with this adapter as its
 * Qry callback. When the reply reports status "0", showResult flips the entry and icon recorded in
 * mPosition and check_ImageView. When the group is being closed, it also deletes the group's
 * EaseMob conversation.
 */
package com.wk.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.loopj.android.http.RequestParams;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.activity.BaseActivity;
import com.wk.teacher.activity.ChatActivity;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.GroupClassListBean;
import com.wk.teacher.config.Cons;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.view.RoundImageView;
import com.wk.teacher.wight.CustomDialog;
import com.wk.teacher.wight.CustomProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupClassListAdapter extends BaseAdapter implements Qry {
	private LayoutInflater layoutInflater;
	private List<GroupClassListBean> list;
	private Activity activity;
	/**
	 * Maps a position to its switch state, with true meaning on. getView, setDialog and
	 * setSwitchConnet unbox it, so a position must have been seeded by setData before it is bound.
	 */
	private Map<Integer, Boolean> isCheckMap;
	private boolean isCheck;
	private CustomDialog customDialog;
	private CustomProgressDialog mProgressView;
	/**
	 * mPosition and check_ImageView hold the single toggle that is awaiting a reply. A second
	 * toggle sent before the first answers overwrites them, and showResult applies the reply to
	 * the latest one.
	 */
	private int mPosition;
	private ImageView check_ImageView;

	public GroupClassListAdapter(Activity activity) {
		this.activity = activity;
		isCheckMap = new HashMap<Integer, Boolean>();
	}

	public void clearData() {
		list.clear();
	}

	public void setData(List<GroupClassListBean> list) {
		this.list = list;
		// Only the exact string "1" counts as on; any other value seeds false.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getHuanxin_group_switch().equals("1")) {
				isCheckMap.put(i, true);
			} else {
				isCheckMap.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are never recycled: a fresh view is inflated every time
		final View tempView = null;
		ViewHolder vh = null;
		if (tempView == null) {
			vh = new ViewHolder();
			layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.adapter_group_list2, null);
			vh.rl_group_list = (RelativeLayout) convertView
					.findViewById(R.id.rl_group_list);
			vh.image_adapter_group_list = (RoundImageView) convertView
					.findViewById(R.id.image_adapter_group_list);
			vh.tv_adapter_group_name = (TextView) convertView
					.findViewById(R.id.tv_adapter_group_name);
			vh.img_adapter_group_list = (ImageView) convertView
					.findViewById(R.id.img_adapter_group_list);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) tempView.getTag();
		}
		if (isCheckMap.get(position)) {
			vh.img_adapter_group_list.setBackgroundDrawable(activity
					.getResources().getDrawable(R.drawable.open_icon));
		} else {
			vh.img_adapter_group_list.setBackgroundDrawable(activity
					.getResources().getDrawable(R.drawable.close_icon));
		}
		vh.tv_adapter_group_name.setText(list.get(position).getClass_name());

		// Row taps depend only on the stored switch. When it is on, the tap opens ChatActivity
		// with chatType 2, groupType "2" and the bean serialized under mGroupListBean; when it is
		// off, the tap shows a toast saying the group is closed.
		vh.rl_group_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (list != null) {
					if (isCheckMap.get(position)) {
						GroupClassListBean mGroupClassListBean = list
								.get(position);
						Bundle bundle = new Bundle();
						Intent intent = new Intent(activity, ChatActivity.class);
						intent.putExtra("chatType", 2);
						intent.putExtra("groupType", "2");
						bundle.putSerializable("mGroupListBean",
								mGroupClassListBean);
						intent.putExtras(bundle);
						ScreenManager.getScreenManager().StartPage(activity,
								intent, true);
					} else {
						Toast.makeText(activity, "此群已被关闭!", Toast.LENGTH_SHORT)
								.show();
					}

				}
			}
		});

		final ViewHolder holder = vh;
		vh.img_adapter_group_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is saved here, before the dialog opens, so showResult knows which
				// entry to flip once the request answers.
				mPosition = position;
				setDialog(holder.img_adapter_group_list,
						list.get(position).getClass_id(), position);
			}
		});
		return convertView;
	}

	private void setDialog(final ImageView imageView, final String id,
			final int position) {
		// One dialog is built lazily and reused. Its message and both button listeners are set
		// again on each call, so they always refer to the most recently tapped row.
		if (customDialog == null) {
			customDialog = new CustomDialog(activity);
		}
		if (isCheckMap.get(position)) {
			customDialog.setMessage(activity.getResources().getString(
					R.string.close_group));
		} else {
			customDialog.setMessage(activity.getResources().getString(
					R.string.open_group));
		}

		customDialog.setOnRightButtonClickListener("确定", null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						check_ImageView = imageView;
						setSwitchConnet(id, position);
					}
				});
		customDialog.setOnLeftButtonClickListener("取消", null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
		customDialog.show();
	}

	@Override
	public void doQuery() {
	}

	private void setSwitchConnet(String id, int position) {
		RequestParams params = new RequestParams();
		params.put("school_id", BaseActivity.sp.getSchoolId());
		params.put("user_id", BaseActivity.sp.getAppNum());
		params.put("class_id", id);
		// The state sent is the opposite of the current switch: an open group (true) sends "0" to
		// close it, and a closed one sends "1". The map itself changes only in showResult.
		if (isCheckMap.get(position)) {
			params.put("state", "0");
		} else {
			params.put("state", "1");
		}
		new Controller(activity, this, true, true).onPost(new HttpQry(30004,
				Cons.groupSwitch, params));
	}

	@Override
	public void showSuggestMsg() {
		showProgressBar();
	}

	@Override
	public void isSucceed(int id, boolean succeed) {
		// A failed 30004 request only shows a toast; the map and the icon stay unchanged.
		if (!succeed && id == 30004) {
			Toast.makeText(activity, "设置失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showResult(int qryId, Object retData) {
		if (qryId == 30004) {
			CommonalityModel commonalityModel = (CommonalityModel) retData;
			// Any status other than "0" counts as failure. For example, closing row 2 with a "0"
			// reply sets entry 2 to false, shows close_icon and deletes the conversation for that
			// row's huanxin_group_id.
			if (commonalityModel.getStatus().equals("0")) {
				if (isCheckMap.get(mPosition)) {
					isCheckMap.put(mPosition, false);
					check_ImageView.setBackgroundDrawable(activity
							.getResources().getDrawable(R.drawable.close_icon));
					
					EMChatManager chatManager = EMChatManager.getInstance();
					chatManager.deleteConversation(list.get(mPosition).getHuanxin_group_id(), true);
					
				} else {
					isCheckMap.put(mPosition, true);
					check_ImageView.setBackgroundDrawable(activity
							.getResources().getDrawable(R.drawable.open_icon));
				}
			} else {
				Toast.makeText(activity, "设置失败,请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Toggles rather than only showing: a call while the dialog is visible dismisses it, so
	 * consecutive calls alternate between showing and hiding.
	 */
	public void showProgressBar() {
		if (mProgressView == null) {
			mProgressView = new CustomProgressDialog(activity);
		}
		if (!mProgressView.isShowing()) {
			mProgressView.show();
			mProgressView.mySetVisibility();
		} else {
			mProgressView.dismiss();
			mProgressView.mySetGone();
		}
	}

	class ViewHolder {
		RelativeLayout rl_group_list;
		RoundImageView image_adapter_group_list;
		TextView tv_adapter_group_name;
		ImageView img_adapter_group_list;
	}
}
