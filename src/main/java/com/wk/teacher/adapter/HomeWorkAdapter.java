/*
 * Shows homework items as rows in the common list layout, reading each HomeworkData's title, sign,
 * avatar, content, contact string, times and attachments in getView. Row views are kept in a
 * ViewHolder in the view tag. Each bind clears any time field whose value is null or empty, logs
 * that value, and appends the scheduled-send mark when the send time lies ahead of the clock. Grid
 * taps open the photo viewer, recipient taps open the receiver list, and avatar taps open the
 * sender's profile, all started from the Activity given to the constructor. The data list must be
 * set before the list asks for a count.
 */
package com.wk.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.teacher.R;
import com.wk.teacher.activity.PhotoActivity;
import com.wk.teacher.activity.ReceiverActivity;
import com.wk.teacher.activity.ShortPersonalInfoActivity;
import com.wk.teacher.bean.HomeworkData;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.view.GridImageViewAdapter;
import com.wk.teacher.view.MTextView;
import com.wk.teacher.view.NoScrollGridView;
import com.wk.teacher.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Homework list adapter with the same row layout as GuardianAdapter.
 */
public class HomeWorkAdapter extends BaseAdapter {

	/**
	 * Activity used to inflate rows, to build the image grid adapters and to start the detail
	 * activities.
	 */
	private Activity activity;

	private LayoutInflater layoutInflater;

	private List<HomeworkData> data;

	private PullToRefreshListView lv_commonList;

	/**
	 * Starts as an empty list and is replaced on every bind by the bound row's attachment list.
	 */
	private List<String> mArrayList;

	private GridImageViewAdapter gridViewAdapter;

	public HomeWorkAdapter(Activity activity) {

		this.activity = activity;
		mArrayList = new ArrayList<String>();
	}

	public void setData(List<HomeworkData> data) {
		// Kept by reference, so changes made to the caller's list appear on the next redraw.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// Child views are looked up only when a row is inflated; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater
					.inflate(R.layout.common_list_iterm, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.home_listadapter_layout = (RelativeLayout) convertView
					.findViewById(R.id.home_listadapter_layout);
			vh.tv_createTime = (TextView) convertView
					.findViewById(R.id.tv_createTime);
			vh.tv_sendTime = (TextView) convertView
					.findViewById(R.id.tv_sendTime);
			vh.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gv_photo);
			vh.iv_image_load = (RoundImageView) convertView
					.findViewById(R.id.iv_image_load);

			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

			vh.tv_context = (MTextView) convertView
					.findViewById(R.id.tv_context);
			vh.tv_receiverCount = (TextView) convertView
					.findViewById(R.id.tv_receiver_num);
			vh.tv_receiversStr = (TextView) convertView
					.findViewById(R.id.tv_receiver_name);
			vh.tv_info = convertView.findViewById(R.id.tv_info);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		String title = data.get(position).getTitle();
		String sender_avatar = data.get(position).getSender_avatar();
		String content = data.get(position).getContent();
		String sender_name = data.get(position).getSign();
		String create_time = data.get(position).getCreate_time();
		String send_time = data.get(position).getSend_time();

		mArrayList = data.get(position).getAttachments();

		/* 设置发送人头像 */

		if (!TextUtils.isEmpty(sender_avatar)) {
			ImageLoader.getInstance().displayImage(sender_avatar,
					vh.iv_image_load);
		} else {
			vh.iv_image_load.setImageResource(R.drawable.photo_default);
		}
		/* 设置数量 */
		int n = StrUtils.convertStrToArray(
				data.get(position).getContact()).length;
		// n is the number of entries StrUtils.convertStrToArray finds in the contact string; two
		// entries give "(2人):".
		vh.tv_receiverCount.setText("(" + n + "人):");

		// Appending "" shows the text "null" when the contact is null.
		vh.tv_receiversStr.setText(data.get(position).getContact() + "");
		// Times are seconds and are converted to milliseconds; an empty value clears the text and
		// is logged.
		if (create_time != null && !create_time.equals("")) {
			vh.tv_createTime.setText(""
					+ TimeUtil.getTime(Long.parseLong(create_time) * 1000));
		} else {
			vh.tv_createTime.setText("");
			Log.i("时间戳", create_time + "");
		}

		if (send_time != null && !send_time.equals("")) {
			// For example, a send_time 60 s in the future gives a positive difference of about
			// 60000 ms and gets "(定时发送)"; a send time at or before now shows just the formatted
			// time.
			if(Long.parseLong(send_time) * 1000 - System.currentTimeMillis()>0){
				vh.tv_sendTime.setText(TimeUtil.getChatTime(Long
						.parseLong(send_time) * 1000) + "(定时发送)");
			}else{
				vh.tv_sendTime.setText(TimeUtil.getChatTime(Long
						.parseLong(send_time) * 1000) + "");
			}
		} else {
			// Clearing the text here keeps a recycled row from showing the previous item's send
			// time.
			vh.tv_sendTime.setText("");
			Log.i("时间戳", send_time + "");
		}

		// An empty or null sign clears the name field for the same recycling reason.
		if (sender_name != null && !sender_name.equals("")) {
			vh.tv_name.setText(sender_name);
		} else {
			vh.tv_name.setText("");
		}

		vh.tv_title.setText(title);

		// Content is set only through setMText here, and invalidate makes the custom view redraw.
		vh.tv_context.setMText(content);
		vh.tv_context.invalidate();

		// The array is captured by the grid click listener, so each row's viewer keeps its own
		// URLs after mArrayList is replaced.
		final String[] array = mArrayList.toArray(new String[mArrayList.size()]);
		Log.i("array", array.length + "");
		vh.tv_info.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// the long press is consumed here, so no click follows it
				return true;
			}

		});

		// Long presses on the image grid are consumed as well.
		vh.gridView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}

		});

		if (vh.gridView != null) {
			// A fresh adapter per bind swaps in this row's attachments on a recycled grid.
			gridViewAdapter = new GridImageViewAdapter(activity, mArrayList);
			vh.gridView.setAdapter(gridViewAdapter);
			/**
			 * 放大图片
			 */
			vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int posit, long id) {
					Intent intent = new Intent(activity, PhotoActivity.class);
					intent.putExtra("url", array);
					// The tapped index is passed as a String extra.
					intent.putExtra("position", posit + "");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			});

		}

		vh.tv_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ReceiverActivity.class);
				// The contact string is read at tap time, from the item at the captured position.
				intent.putExtra("receiver_str", data.get(position)
						.getContact());
				intent.putExtra("type", 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		});

		vh.iv_image_load.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity,
						ShortPersonalInfoActivity.class);
				// The profile screen receives the bound row's sender id.
				intent.putExtra("id", data.get(position).getSender());
				activity.startActivity(intent);

			}

		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_time;

		TextView tv_title;
		TextView tv_name;
		MTextView tv_context;

		RelativeLayout home_listadapter_layout;
		TextView tv_receiverCount;
		TextView tv_receiversStr;
		TextView tv_createTime;
		TextView tv_sendTime;
		RoundImageView iv_image_load;

		NoScrollGridView gridView;
		View tv_info;
	}

}
