/*
 * Lists department chat groups by name and opens the department's group chat when a row is tapped.
 * setData stores the caller's list without copying it or notifying observers. getCount returns 0
 * until setData is called, and getView recycles rows through ViewHolder.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wk.teacher.R;
import com.wk.teacher.activity.ChatActivity;
import com.wk.teacher.bean.GroupDepartmentListBean;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.view.RoundImageView;

import java.util.List;

public class GroupDepartmentListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<GroupDepartmentListBean> list;
	private Activity activity;

	public GroupDepartmentListAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Clears the caller's own list, because setData keeps the same reference; setData must have
	 * run first.
	 */
	public void clearData() {
		list.clear();
	}

	public void setData(List<GroupDepartmentListBean> list) {
		this.list = list;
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
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.adapter_group_list, null);
			vh.ll_group_list = (LinearLayout) convertView.findViewById(R.id.ll_group_list);
			vh.image_adapter_group_list = (RoundImageView) convertView.findViewById(R.id.image_adapter_group_list);
			vh.tv_adapter_group_name = (TextView) convertView.findViewById(R.id.tv_adapter_group_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tv_adapter_group_name.setText(list.get(position).getDepartment_name());

		// A new listener is set on every bind, so a recycled row opens the department that is now
		// at its position.
		vh.ll_group_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (list != null) {
					GroupDepartmentListBean mGroupDepartmentListBean = list.get(position);
					Bundle bundle = new Bundle();
					Intent intent = new Intent(activity, ChatActivity.class);
					// Uses the same extras as a class group in GroupClassListAdapter, except that
					// groupType is "1"; there is no open/closed check before opening.
					intent.putExtra("chatType", 2);
					intent.putExtra("groupType", "1");
					bundle.putSerializable("mGroupListBean", mGroupDepartmentListBean);
					intent.putExtras(bundle);
					ScreenManager.getScreenManager().StartPage(activity,
							intent, true);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_group_list;
		RoundImageView image_adapter_group_list;
		TextView tv_adapter_group_name;
	}
}
