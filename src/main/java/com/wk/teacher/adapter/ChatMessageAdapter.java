/*
 * Binds the messages of an Easemob EMConversation to rows: outgoing messages on the right with the
 * user's own avatar, incoming ones on the left with the sender's avatar. The sender is looked up
 * among the group members, or taken as the single peer. The row count comes from setSize, not from
 * the conversation, so the caller must call setData and setSize before the list draws and keep
 * size within the conversation. getView starts sending any outgoing message still in CREATE state,
 * and the send callbacks refresh the list on the UI thread so the progress and resend icons follow
 * the message status. A non-null members list is what puts the adapter in group mode, with sender
 * names shown; the other constructors fill peer instead.
 */
package com.wk.teacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.teacher.R;
import com.wk.teacher.activity.BaseActivity;
import com.wk.teacher.activity.ShowBigIMageActivity;
import com.wk.teacher.bean.GroupMembersBean;
import com.wk.teacher.bean.MyTeacherBean;
import com.wk.teacher.fragment.MessageFragment;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.wight.PopuWindowShortCut;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天消息列表：显示会话中的文字和图片消息（自己发的在右，收到的在左）。
 * ChatActivity只把新消息加入会话，状态为CREATE的消息在这里通过环信发送；发送失败的显示重发按钮。
 */
public class ChatMessageAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private String chatId;
	/** 群聊成员 **/
	private List<GroupMembersBean> members;
	/** 单聊对方 **/
	private GroupMembersBean peer;
	private EMConversation conversation;
	/**
	 * Drives getCount; getItem reads the conversation by the same position, so size must not
	 * exceed the conversation's messages.
	 */
	private int size = 0;
	private SharedPre sp;
	private PopuWindowShortCut popuWindowShortCut;

	/** 群聊（从群列表进入） **/
	public ChatMessageAdapter(Activity activity, int chatType, List<GroupMembersBean> members, String chatId) {
		init(activity, chatId);
		this.members = members;
	}

	/** 与老师单聊（marker 1） **/
	public ChatMessageAdapter(Activity activity, int chatType, MyTeacherBean teacher, int marker, String chatId) {
		init(activity, chatId);
		// peer is always set in this mode; if teacher is null its fields stay empty and the
		// default avatar is shown.
		peer = new GroupMembersBean();
		if (teacher != null) {
			peer.setUserId(teacher.getUser_id());
			peer.setUserName(teacher.getUser_name());
			peer.setUserAvatar(teacher.getUser_defined_avatar());
		}
	}

	/** 与家长单聊（marker 2） **/
	public ChatMessageAdapter(Activity activity, int chatType, GroupMembersBean guardian, int marker, String chatId) {
		init(activity, chatId);
		peer = guardian;
	}

	/** 从消息列表进入的单聊：对方资料取自通讯录表 **/
	public ChatMessageAdapter(Activity activity, int chatType, String chatActivity, String chatId) {
		init(activity, chatId);
		peer = new GroupMembersBean();
		peer.setUserId(chatId);
		// Reads the first row in TEACHER_GROUPLIST whose user_id matches and copies its name and
		// icon; String.valueOf turns a null column into "null", which showAvatar treats as having
		// no avatar.
		if (MessageFragment.dbHelper != null && chatId != null) {
			Map<String, Object> paramsSet = new HashMap<String, Object>();
			paramsSet.put("user_id", chatId);
			Map<String, Object> paramsGet = new HashMap<String, Object>();
			paramsGet.put("user_name", "");
			paramsGet.put("user_icon", "");
			List<Map> list = MessageFragment.dbHelper.getdataNull("TEACHER_GROUPLIST", paramsSet, paramsGet);
			if (list != null && list.size() > 0) {
				peer.setUserName(String.valueOf(list.get(0).get("user_name")));
				peer.setUserAvatar(String.valueOf(list.get(0).get("user_icon")));
			}
		}
	}

	/** 从消息列表进入的群聊 **/
	public ChatMessageAdapter(Activity activity, List<GroupMembersBean> members, int chatType, String chatActivity,
			String chatId) {
		init(activity, chatId);
		this.members = members;
	}

	private void init(Activity activity, String chatId) {
		this.activity = activity;
		this.chatId = chatId;
		inflater = LayoutInflater.from(activity);
		sp = new SharedPre(activity);
	}

	public void setData(EMConversation conversation) {
		this.conversation = conversation;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent; all child views are looked up once and cached in the
			// holder tagged on the row.
			convertView = inflater.inflate(R.layout.item_chat_message, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_chat_msg_time);
			holder.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_chat_msg_left);
			holder.iv_left_avatar = (ImageView) convertView.findViewById(R.id.iv_chat_msg_left_avatar);
			holder.tv_left_name = (TextView) convertView.findViewById(R.id.tv_chat_msg_left_name);
			holder.tv_left_text = (TextView) convertView.findViewById(R.id.tv_chat_msg_left_text);
			holder.iv_left_image = (ImageView) convertView.findViewById(R.id.iv_chat_msg_left_image);
			holder.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_chat_msg_right);
			holder.iv_right_avatar = (ImageView) convertView.findViewById(R.id.iv_chat_msg_right_avatar);
			holder.tv_right_text = (TextView) convertView.findViewById(R.id.tv_chat_msg_right_text);
			holder.iv_right_image = (ImageView) convertView.findViewById(R.id.iv_chat_msg_right_image);
			holder.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_chat_msg_sending);
			holder.iv_resend = (ImageView) convertView.findViewById(R.id.iv_chat_msg_resend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final EMMessage message = getItem(position);

		// 第一条和与上一条相隔超过60秒的消息显示时间
		if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > 60 * 1000) {
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.tv_time.setText(TimeUtil.getChatTime(message.getMsgTime()));
		} else {
			holder.tv_time.setVisibility(View.GONE);
		}

		TextView tv_text;
		ImageView iv_image;
		if (message.direct == EMMessage.Direct.SEND) {
			holder.ll_left.setVisibility(View.GONE);
			holder.ll_right.setVisibility(View.VISIBLE);
			tv_text = holder.tv_right_text;
			iv_image = holder.iv_right_image;
			showAvatar(holder.iv_right_avatar, sp.getDefineAvatar());
			if (message.status == EMMessage.Status.CREATE) {
				// Sending starts when the row is bound, not when the message is added to the
				// conversation.
				sendMessage(message);
			}
			holder.pb_sending.setVisibility(message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
			holder.iv_resend.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			// The listener is set again on every bind so a recycled row always acts on the message
			// it currently shows.
			holder.iv_resend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 重发：恢复为待发送，刷新时重新发送
					message.status = EMMessage.Status.CREATE;
					notifyDataSetChanged();
				}
			});
		} else {
			holder.ll_right.setVisibility(View.GONE);
			holder.ll_left.setVisibility(View.VISIBLE);
			tv_text = holder.tv_left_text;
			iv_image = holder.iv_left_image;
			GroupMembersBean sender = getSender(message.getFrom());
			showAvatar(holder.iv_left_avatar, sender == null ? null : sender.getUserAvatar());
			// 群聊显示发送人名字
			if (members != null && sender != null) {
				holder.tv_left_name.setVisibility(View.VISIBLE);
				holder.tv_left_name.setText(sender.getUserName());
			} else {
				holder.tv_left_name.setVisibility(View.GONE);
			}
		}

		if (message.getType() == EMMessage.Type.IMAGE) {
			tv_text.setVisibility(View.GONE);
			iv_image.setVisibility(View.VISIBLE);
			// The local URL of the image body is used for both display and the large-image screen.
			final String url = ((ImageMessageBody) message.getBody()).getLocalUrl();
			BaseActivity.bitmapUtils.display(iv_image, url);
			// 点击看大图
			iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity, ShowBigIMageActivity.class).putExtra("url", url));
				}
			});
		} else {
			iv_image.setVisibility(View.GONE);
			tv_text.setVisibility(View.VISIBLE);
			tv_text.setText(((TextMessageBody) message.getBody()).getMessage());
			tv_text.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// One popup is created on the first long press and then reused for every row.
					if (popuWindowShortCut == null) {
						popuWindowShortCut = new PopuWindowShortCut(activity, chatId);
					}
					popuWindowShortCut.popuWindonInit(v);
					return true;
				}
			});
		}
		return convertView;
	}

	/**
	 * 通过环信发送，结束后刷新列表（成功去掉进度，失败显示重发）
	 */
	private void sendMessage(EMMessage message) {
		// The callbacks may arrive off the UI thread, so both outcomes go through refresh, which
		// posts notifyDataSetChanged back to it.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refresh();
			}

			@Override
			public void onError(int code, String error) {
				refresh();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void refresh() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	private GroupMembersBean getSender(String userId) {
		// In group mode the members are searched linearly by user id, and an unknown id gives
		// null, which means the default avatar and no name; in single mode peer is returned for
		// any id.
		if (members != null) {
			for (GroupMembersBean member : members) {
				if (member.getUserId() != null && member.getUserId().equals(userId)) {
					return member;
				}
			}
			return null;
		}
		return peer;
	}

	private void showAvatar(ImageView imageView, String url) {
		// Also catches the literal "null" that String.valueOf produces for a missing database
		// value.
		if (TextUtils.isEmpty(url) || "null".equals(url)) {
			imageView.setImageResource(R.drawable.photo_default);
		} else {
			ImageLoader.getInstance().displayImage(url, imageView);
		}
	}

	static class ViewHolder {
		TextView tv_time;
		LinearLayout ll_left;
		ImageView iv_left_avatar;
		TextView tv_left_name;
		TextView tv_left_text;
		ImageView iv_left_image;
		LinearLayout ll_right;
		ImageView iv_right_avatar;
		TextView tv_right_text;
		ImageView iv_right_image;
		ProgressBar pb_sending;
		ImageView iv_resend;
	}
}
