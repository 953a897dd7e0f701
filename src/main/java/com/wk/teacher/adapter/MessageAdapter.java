/*
 * Shows one row per NotificationNumData. The type code picks the row's icon and title; the row
 * also shows an unread badge, the last notification's summary and its time. Taps are not handled
 * in the adapter. Each row's listener sends a Message to the Handler given at construction, with
 * what set to CLICK_INDEX_ITEM, arg1 set to the position and the item serialized into a Bundle
 * under BUNDLE_KEY_LIDATA. The receiving Handler has to use this message to find out which item
 * was tapped, because getItem returns null.
 */
package com.wk.teacher.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wk.teacher.R;
import com.wk.teacher.bean.NotificationNumData;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.TimeUtil;

import java.util.List;

/**
 * 
 * 消息模块的适配器类
 * 
 */
public class MessageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Handler that receives every row tap as a Message; it runs on its own looper.
	 */
	private Handler mHandle;
	private LayoutInflater mLayoutInflater;
	private List<NotificationNumData> notificationNumList;
	/**
	 * Holds the saved school name that type-4 rows use as their title.
	 */
	private SharedPre mSharedPre;
	
	// 点击类型索引
	public static final int CLICK_INDEX_ITEM = 0;

	/**
	 * The Bundle key under which the tapped item is stored; the Handler must read it with the same
	 * key.
	 */
	public static final String BUNDLE_KEY_LIDATA = "data";

	public MessageAdapter(Context context, Handler handler,
			List<NotificationNumData> list) {
		super();
		this.mContext = context;
		this.mHandle = handler;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.notificationNumList = list;
		mSharedPre = new SharedPre(mContext);
	}

	@Override
	public int getCount() {
		return notificationNumList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item and id 0, so callers take the item from the click message instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = mLayoutInflater.inflate(
					R.layout.fragmnet_fixed_news_item, null);
			listItemView.msgTypeTitle = (TextView) convertView
					.findViewById(R.id.messageTypeTitle);
			listItemView.msgTypeConect = (TextView) convertView
					.findViewById(R.id.messageTypeConect);
			listItemView.msgTypeTime = (TextView) convertView
					.findViewById(R.id.messageTypeTime);
			listItemView.msgTypeIcon = (ImageView) convertView
					.findViewById(R.id.messageTypeIcon);
			listItemView.msgNum =(TextView) convertView
 					.findViewById(R.id.messageTypeNum);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置消息类型标题
		if (notificationNumList.get(position).getType() == 1) {
			// Type codes map to icon and title: 1 student, 2 parents, 3 teacher, 4 school, 11
			// message and 12 assistant team; any other code sets neither, so a recycled row keeps
			// its earlier icon and title.
			listItemView.msgTypeIcon
					.setImageResource(R.drawable.home_icon_homework_default);
			listItemView.msgTypeTitle.setText(R.string.student_notice);
		} else if (notificationNumList.get(position).getType() == 2) {
			listItemView.msgTypeIcon
					.setImageResource(R.drawable.home_icon_parentsnotice_default);
			listItemView.msgTypeTitle.setText(R.string.parents_notice);
		} else if (notificationNumList.get(position).getType() == 4) {
			listItemView.msgTypeIcon
					.setImageResource(R.drawable.home_icon_school_default);
			// With no saved school name the generic school title is used; otherwise the saved name
			// is shown.
			if (TextUtils.isEmpty(mSharedPre.getSchoolName())) {
				listItemView.msgTypeTitle.setText(R.string.school_notice);
			} else {
				listItemView.msgTypeTitle.setText(mSharedPre.getSchoolName());
				}
		} else if (notificationNumList.get(position).getType() == 3) {
			listItemView.msgTypeIcon
					.setImageResource(R.drawable.home_icon_teacher_default);
			listItemView.msgTypeTitle.setText(R.string.teacher_notice);
		} else if (notificationNumList.get(position).getType() == 11) {
			listItemView.msgTypeIcon
					.setImageResource(R.drawable.home_icon_message_default);
			listItemView.msgTypeTitle.setText(R.string.message_notice);
		} else if (notificationNumList.get(position).getType() == 12) {
			listItemView.msgTypeIcon
					.setImageResource(R.drawable.home_icon_eoopen_default);
			listItemView.msgTypeTitle.setText(R.string.assistant_team);
		}
		/* 设置未读信息条数 */
		if(notificationNumList.get(position).getUnread_num()>0){
			// The badge shows only for counts above zero; zero or less hides it with GONE, so it
			// takes no space.
			listItemView.msgNum.setVisibility(View.VISIBLE);
			listItemView.msgNum.setText(notificationNumList.get(position).getUnread_num()+"");
		}else{
			listItemView.msgNum.setVisibility(View.GONE);
		}

		/* 设置最后一条消息摘要 */
		String sAbbr = notificationNumList
				.get(position).getLast_notification_abbr();
		listItemView.msgTypeConect.setText(sAbbr);
		/* 设置消息时间 */
		 String msgTime = notificationNumList.get(position)
				.getLast_notification_send_time();
		// The time string is parsed without any scaling; a non-numeric value throws
		// NumberFormatException, and an empty one falls back to TimeUtil.getTime() with no
		// argument.
		if(!TextUtils.isEmpty(msgTime)){
			listItemView.msgTypeTime.setText(TimeUtil.getChatTime(Long.parseLong(msgTime))+"");
		}else{
			 listItemView.msgTypeTime.setText(TimeUtil.getTime());
		}
		
		// A new listener per bind captures the current position, so a recycled row reports its new
		// index.
		convertView.setOnClickListener(new OnItemChildClickListener(
					CLICK_INDEX_ITEM, position));

		return convertView;
	}

	public final class ListItemView {
		/**
		 * 消息类型标题
		 */
		public TextView msgTypeTitle;

		/**
		 * 消息内容
		 */
		public TextView msgTypeConect;

		/**
		 * 消息时间
		 */
		public TextView msgTypeTime;

		/**
		 * 消息图标
		 */
		public ImageView msgTypeIcon;
		/**
		 * 消息数字
		 */
		public TextView msgNum;
	}

	/**
	 * Turns a row tap into a Handler message that carries the click type and the row position.
	 */
	private class OnItemChildClickListener implements View.OnClickListener {

		private int clickIndex;
		private int position;

		public OnItemChildClickListener(int clickIndex, int position) {
			this.clickIndex = clickIndex;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Message msg = new Message();
			msg.what = clickIndex;
			msg.arg1 = position;
			Bundle b = new Bundle();
			// The item is fetched by position at tap time, so it reflects the list as it is then.
			b.putSerializable(BUNDLE_KEY_LIDATA,
					notificationNumList.get(position));
			msg.setData(b);
			// sendMessage queues the message, so the Handler handles it on its own looper after
			// onClick returns.
			mHandle.sendMessage(msg);
		}
	}
}
