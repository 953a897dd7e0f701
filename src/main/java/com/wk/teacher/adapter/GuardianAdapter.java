/*
 * Fills a list with message rows from a list of GuardianData supplied through setData, keeping
 * each inflated row's child views in a ViewHolder stored in the view tag so recycled rows skip the
 * lookups. For one item, getView loads the sender avatar through ImageLoader and counts recipients
 * from the contact string. It formats the send and create times from second-based timestamps and
 * binds the attachment URLs into a nested image grid. Taps on the grid, the recipient area and the
 * avatar each start an activity built from that row's data. setData must be called before the list
 * asks for a count, because getCount reads the list directly.
 */
package com.wk.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.wk.teacher.bean.GuardianData;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.view.GridImageViewAdapter;
import com.wk.teacher.view.MTextView;
import com.wk.teacher.view.NoScrollGridView;
import com.wk.teacher.view.RoundImageView;

import java.util.List;

public class GuardianAdapter extends BaseAdapter {
	/**
	 * Context used both to inflate rows and to start the photo, receiver and profile activities.
	 */
	private Context mContext;

	/**
	 * Fetched again from the context whenever a fresh row is inflated; it holds no other state.
	 */
	private LayoutInflater layoutInflater;

	private List<GuardianData> data;

	/**
	 * Attachment URLs of the row bound last; each getView call overwrites it, so it only means
	 * something during that call.
	 */
	private List<String> mArrayList;
	/**
	 * Grid adapter made for the row bound last; every bind replaces it.
	 */
	private GridImageViewAdapter gridViewAdapter;

	public GuardianAdapter(Context context) {

		mContext = context;

	}

	public void setData(List<GuardianData> data) {
		// The list is kept by reference, so later changes to it show on the next redraw of the
		// list.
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
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the items.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;

		// Child views are looked up only for a freshly inflated row; a recycled row takes its
		// holder back from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater
					.inflate(R.layout.common_list_iterm, null);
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
		final String create_time = data.get(position).getCreate_time();
		final String send_time = data.get(position).getSend_time();
		mArrayList = data.get(position).getAttachments();

		/* 设置发送人头像 */
		if (!TextUtils.isEmpty(sender_avatar)) {
			ImageLoader.getInstance().displayImage(sender_avatar,
					vh.iv_image_load);
		} else {
			vh.iv_image_load.setImageResource(R.drawable.photo_default);
		}
		// The count is the length of the array StrUtils.convertStrToArray builds from the contact
		// string; if it yields three entries, the label reads "(3人):".
		int n = StrUtils.convertStrToArray(data.get(position).getContact()).length;
		vh.tv_receiverCount.setText("(" + n + "人):");
		// Concatenating "" turns a null contact into the text "null" instead of passing null to
		// setText.
		vh.tv_receiversStr.setText(data.get(position).getContact() + "");

		if (!TextUtils.isEmpty(send_time)) {
			 // send_time is in seconds and is scaled to milliseconds before it is compared with
			 // the clock. For example, a time 100 s ahead gives a difference of about 100000 ms,
			 // so "(定时发送)" is appended; a past time shows the plain text.
			 if(Long.parseLong(send_time)*1000 - System.currentTimeMillis()>0){
				 vh.tv_sendTime.setText(TimeUtil.getChatTime(Long
								.parseLong(send_time) * 1000) + "(定时发送)");
			 }else{
				 vh.tv_sendTime.setText(TimeUtil.getChatTime(Long
								.parseLong(send_time) * 1000) + "");
			 }
		}

		if (!TextUtils.isEmpty(create_time)) {
			// create_time is also seconds and is converted to milliseconds; when it is empty the
			// text is cleared.
			vh.tv_createTime.setText(""
					+ TimeUtil.getTime(Long.parseLong(create_time) * 1000));
		} else {
			vh.tv_createTime.setText("");
		}

		// A null or empty sign clears the name, so a recycled row does not show the previous
		// sender.
		if (sender_name != null && !sender_name.equals("")) {
			vh.tv_name.setText(sender_name);
		} else {
			vh.tv_name.setText("");
		}

		vh.tv_title.setText(title);

		vh.tv_context.setText(content);
		// The content goes in both as plain text and through setMText, and invalidate then forces
		// the custom view to redraw.
		vh.tv_context.setMText(content);
		vh.tv_context.invalidate();

		// The URLs are copied into an array that the click listener captures, so the viewer gets
		// this row's images even after mArrayList is overwritten.
		final String[] array = mArrayList.toArray(new String[mArrayList.size()]);
		if (vh.gridView != null) {
			// A new grid adapter on every bind makes a recycled row show this row's attachments.
			gridViewAdapter = new GridImageViewAdapter(mContext, mArrayList);
			vh.gridView.setAdapter(gridViewAdapter);
			/**
			 * 放大图片
			 */
			vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int posit, long id) {
					Intent intent = new Intent(mContext,
							PhotoActivity.class);
					intent.putExtra("url", array);
					// The tapped image index is sent as a String, not as an int.
					intent.putExtra("position", posit + "");
					// FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an
					// Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});
		}
		vh.tv_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReceiverActivity.class);
				// The raw contact string is passed as it is, with type 0.
				intent.putExtra("receiver_str", data.get(position)
						.getContact());
				intent.putExtra("type", 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

			}
		});

		vh.tv_info.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press on the recipient area.
				return true;
			}

		});

		vh.gridView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}

		});

		vh.iv_image_load.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext,
						ShortPersonalInfoActivity.class);
				// The profile is looked up by the sender id of the row that was bound.
				intent.putExtra("id",
						data.get(position).getSender());
				mContext.startActivity(intent);

			}

		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_time;

		TextView tv_title;

		TextView tv_name;
		MTextView tv_context;
		TextView tv_receiverCount;
		TextView tv_receiversStr;
		TextView tv_createTime;
		TextView tv_sendTime;
		RoundImageView iv_image_load;
		NoScrollGridView gridView;
		View tv_info;
	}

}
