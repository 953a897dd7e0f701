/*
 * Binds sent teacher messages to list rows: sender avatar and name, title, body, creation and send
 * times, receiver count and names, and a grid of attached images. getView fills a cached
 * ViewHolder from the item at the position. It then sets listeners that open PhotoActivity for an
 * image, ShortPersonalInfoActivity for the avatar and ReceiverActivity for the receiver area;
 * those listeners read data by the captured position at click time. Times arrive as strings in
 * seconds and are scaled to milliseconds before formatting.
 */
package com.wk.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.teacher.R;
import com.wk.teacher.activity.PhotoActivity;
import com.wk.teacher.activity.ReceiverActivity;
import com.wk.teacher.activity.ShortPersonalInfoActivity;
import com.wk.teacher.bean.TeacherMessageData;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.view.GridImageViewAdapter;
import com.wk.teacher.view.MTextView;
import com.wk.teacher.view.NoScrollGridView;
import com.wk.teacher.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class TeacherAdapter extends BaseAdapter {

	private List<TeacherMessageData> data;

	private LayoutInflater layoutInflater;

	private Context mContext;
	private GridImageViewAdapter gridViewAdapter;

	private List<String> mArrayList;

	public TeacherAdapter(Context ctx) {
		mContext = ctx;
	}

	public void setData(List<TeacherMessageData> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// getCount reads data directly, so setData must be called before the list is attached.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.common_list_iterm,
					null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_createTime = (TextView) convertView
					.findViewById(R.id.tv_createTime);
			vh.tv_sendTime = (TextView) convertView
					.findViewById(R.id.tv_sendTime);
			vh.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gv_photo);
			vh.iv_image_load = (RoundImageView) convertView
					.findViewById(R.id.iv_image_load);

			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_context = (MTextView) convertView.findViewById(R.id.tv_context);
			vh.tv_receiverCount = (TextView) convertView.findViewById(R.id.tv_receiver_num);
			vh.tv_receiversStr = (TextView) convertView.findViewById(R.id.tv_receiver_name);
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
		
		mArrayList = new ArrayList<String>();
		mArrayList = data.get(position).getAttachments();
		// A null or empty avatar URL falls back to the default photo, which also clears a recycled
		// row's earlier avatar.
		if (!TextUtils.isEmpty(sender_avatar)) {
			ImageLoader.getInstance().displayImage(sender_avatar, vh.iv_image_load);
		} else {
			vh.iv_image_load.setImageResource(R.drawable.photo_default);
		}
		// The count is the length of the array StrUtils.convertStrToArray builds from the contact
		// string, shown as, for example, "(3人):".
		vh.tv_receiverCount.setText("("+StrUtils.convertStrToArray(data.get(position).getContact()).length+"人):");
		vh.tv_receiversStr.setText(data.get(position).getContact() + "");
		// A null or empty time leaves the text blank instead of being parsed; a non-numeric value
		// makes parseLong throw.
		if (create_time != null && !create_time.equals("")) {

			vh.tv_createTime.setText(TimeUtil.getTime(Long
					.parseLong(create_time) * 1000) + "");

		} else {
			vh.tv_createTime.setText("");
			Log.i("时间戳", create_time + "");
		}

		if (send_time != null && !send_time.equals("")) {
			// This is the gap between the send moment and now in milliseconds. A send_time 100
			// seconds ahead gives about 100000, which is positive, so the row gets the "(定时发送)"
			// suffix.
			long l = Long.parseLong(send_time)*1000-System.currentTimeMillis();
			if(l>0){
			vh.tv_sendTime.setText(TimeUtil.getChatTime(Long.parseLong(send_time) * 1000)+"(定时发送)"
					+ "");
			}else{
				vh.tv_sendTime.setText(TimeUtil.getChatTime(Long.parseLong(send_time) * 1000)+""	+ "");
			}

		} else {
			vh.tv_sendTime.setText("");
			Log.i("时间戳", send_time + "");
		}
		
		if (sender_name != null && !sender_name.equals("")) {

			vh.tv_name.setText(sender_name + "");

		} else {
			vh.tv_name.setText("");
			
		}
		vh.tv_title.setText(title);
		vh.tv_context.setMText(content);
		// Requests a redraw of the custom text view after its text changes.
		vh.tv_context.invalidate();

		// The URLs are copied into a final array so the click listener can pass all of them to
		// PhotoActivity along with the tapped index.
		final String[] array = mArrayList.toArray(new String[mArrayList.size()]);
		if (array.length > 0 && vh.gridView != null) {
			gridViewAdapter = new GridImageViewAdapter(mContext, mArrayList);
			vh.gridView.setAdapter(gridViewAdapter);
			vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int posit, long id) {
					Intent intent = new Intent(mContext, PhotoActivity.class);
					intent.putExtra("url", array);
					// The index goes as a string extra, next to the URL array under "url".
					intent.putExtra("position", posit + "");
					// NEW_TASK lets startActivity work when mContext is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);

				}

			});

		} else if (vh.gridView != null) {
			// a recycled row must not keep the previous message's images
			vh.gridView.setAdapter(null);
		}

		vh.iv_image_load.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext,
						ShortPersonalInfoActivity.class);

				// Uses the position captured at bind time, so the item read is whatever data holds
				// at that index when the avatar is tapped.
				intent.putExtra("id", data.get(position).getSender());

				mContext.startActivity(intent);

			}

		});

		vh.tv_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReceiverActivity.class);
				intent.putExtra("receiver_str", data.get(position).getContact());
				intent.putExtra("type", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

		vh.tv_info.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press so it goes no further; the grid below
				// does the same.
				return true;
			}

		});

		vh.gridView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}

		});

		return convertView;
	}

	class ViewHolder {
		private TextView tv_name;

		private TextView tv_createTime;

		private TextView tv_time;

		private NoScrollGridView gridView;

		private RoundImageView iv_image_load;

		private TextView tv_title;

		private MTextView tv_context;
		
		private TextView tv_receiverCount;
		
		private TextView tv_receiversStr;
		
		/**
		 * Held as a plain View because the adapter only attaches listeners to it.
		 */
		private View tv_info;

		private TextView tv_sendTime;

	}

}
