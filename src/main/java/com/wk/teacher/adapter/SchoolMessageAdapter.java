/*
 * Binds a list of school notices to list rows and opens the notice detail screen when a row's info
 * area is tapped. Callers supply rows with setData and a type label with setType. getView reuses a
 * ViewHolder kept in each row's tag, fills in the text, and shows the first attachment as an
 * image. A click sends the notice id and the current type to SchoolMessageDetailsActivity.
 */
package com.wk.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.teacher.R;
import com.wk.teacher.activity.SchoolMessageDetailsActivity;
import com.wk.teacher.bean.SchoolMessageData;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.TimeUtil;

import java.util.List;

public class SchoolMessageAdapter extends BaseAdapter {
	private List<SchoolMessageData> data;
	private LayoutInflater layoutInflater;
	private Context context;
	private List<String> mArrayList;
	/**
	 * Sent as the "type" extra on click and read at click time, so a later setType call also
	 * affects rows already on screen.
	 */
	private String typeStr="";

	public SchoolMessageAdapter(Context context) {

		this.context = context;

	}

	public void setData(List<SchoolMessageData> data) {
		this.data = data;
	}
	
	public void setType(String type) {
		this.typeStr = type;
	}

	@Override
	public int getCount() {
		// Reads data directly, so setData must run before the list asks for rows.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// The inflater is fetched only when a new row is built; recycled rows skip this and
			// reuse the views cached in the tag.
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.school_message_iterm, null);
			vh.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);

			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_start = (TextView) convertView.findViewById(R.id.tv_start);
			vh.icon_shool = (ImageView) convertView
					.findViewById(R.id.icon_shool);

			vh.shool_context = (TextView) convertView
					.findViewById(R.id.shool_context);
			vh.school_all_info=(LinearLayout)convertView.findViewById(R.id.school_all_info);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();

		}

		final int mNotif_id = data.get(position).getId();
		Log.i("id", mNotif_id+"");
		String title = data.get(position).getTitle();
		String send_time = data.get(position).getSend_time();
		String content = data.get(position).getContent();
		// Overwritten on every bind, so the field holds only the attachment list of the row bound
		// last.
		mArrayList = data.get(position).getAttachments();
		// send_time is in seconds and must be numeric, or parseLong throws; times 1000 turns
		// 1500000000 into 1500000000000 milliseconds for TimeUtil.
		Long time = Long.parseLong(send_time);
		String date = TimeUtil.getChatTime(time * 1000);
		vh.tv_time.setText(date);
		vh.tv_start.setText(date);
		vh.tv_title.setText(title);
		vh.shool_context.setText(content);

		// Only the first attachment is shown. With none, the icon is GONE, so a recycled row keeps
		// no old image and takes no space. getAttachments must not return null here.
		if (mArrayList.size() > 0) {
			vh.icon_shool.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mArrayList.get(0),
					vh.icon_shool);
		} else {
			vh.icon_shool.setVisibility(View.GONE);
		}
		
		vh.school_all_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,SchoolMessageDetailsActivity.class);
				intent.putExtra("notif_id", mNotif_id);
				intent.putExtra("type", typeStr);
				// The context is cast to Activity here, so the adapter must be built with an
				// Activity context.
				ScreenManager.getScreenManager()
				.StartPage((Activity) context, intent, true);
			}
		});

		return convertView;
	}

	class ViewHolder {
		private TextView tv_time;
		private TextView tv_title;
		private TextView tv_start;
		private ImageView icon_shool;
		private TextView shool_context;
		private LinearLayout school_all_info;
	}
}
