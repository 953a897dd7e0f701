// Stand-in for the EaseMob (环信) chat SDK: EMChatManager, an in-process chat service. It keeps every
// user's conversations in memory, sends messages between the users of this process, and announces a
// received message with the SDK's ordered new-message broadcast.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message sent to a user is received at once when that user is the logged-in one, otherwise at
 * that user's next login. A group's members are the users who have a conversation with the group;
 * each of them but the sender receives its messages. Answers come on a worker thread, as the SDK
 * gives them; receiving (and the broadcast) happens on the main thread.
 */
public class EMChatManager {

	/** Messages per conversation loaded at login. */
	private static final int LOAD_SIZE = 20;
	private static final int ERROR_INVALID_USER = -1005;
	private static final int ERROR_NOT_LOGIN = -1001;

	private static final EMChatManager instance = new EMChatManager();

	/** user -> (user name or group id -> conversation) */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	/** Messages for users who were not logged in when they came. */
	private final Map<String, List<EMMessage>> inboxes = new HashMap<String, List<EMMessage>>();
	private final EMChatOptions chatOptions = new EMChatOptions();
	private String currentUser;
	private boolean connected = true;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Any non-empty user and password logs in; messages that came meanwhile are received after. */
	public void login(final String user, final String password, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
					callback.onError(ERROR_INVALID_USER, "invalid user or password");
					return;
				}
				synchronized (EMChatManager.this) {
					currentUser = user;
				}
				callback.onSuccess();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						receiveInbox(user);
					}
				});
			}
		}.start();
	}

	public synchronized void logout() {
		currentUser = null;
	}

	/** Whether the network to the chat server is up. */
	public synchronized boolean isConnected() {
		return connected;
	}

	/** Stand-in only: the network to the chat server goes down or comes back; while down, sending fails. */
	public synchronized void setConnected(boolean connected) {
		this.connected = connected;
	}

	/** The logged-in user, or null. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** Loads the latest messages of each conversation of the logged-in user. */
	public synchronized void loadAllConversations() {
		for (EMConversation conversation : conversationsOf(currentUser).values()) {
			conversation.loadLatest(LOAD_SIZE);
		}
	}

	/** The logged-in user's conversation with a user or group, made when missing. */
	public synchronized EMConversation getConversation(String id) {
		return conversationOf(currentUser, id);
	}

	public synchronized boolean deleteConversation(String id, boolean isGroup) {
		return conversationsOf(currentUser).remove(id) != null;
	}

	/** A message of the logged-in user's conversations, or null. */
	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversationsOf(currentUser).values()) {
			EMMessage message = conversation.getMessageById(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/**
	 * Stores the message in the sender's conversation with its recipient, marks it SUCCESS (FAIL
	 * when nobody is logged in, the network is down or it has no recipient), answers, and hands it
	 * to its recipients.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String sender = getCurrentUser();
		final boolean sendable = sender != null && isConnected() && !TextUtils.isEmpty(message.getTo());
		if (sendable) {
			getConversation(message.getTo()).addMessage(message);
		}
		message.status = EMMessage.Status.INPROGRESS;
		new Thread() {
			@Override
			public void run() {
				if (!sendable) {
					message.status = EMMessage.Status.FAIL;
					callback.onError(ERROR_NOT_LOGIN, "not logged in, not connected or no recipient");
					return;
				}
				message.status = EMMessage.Status.SUCCESS;
				callback.onSuccess();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver(message, sender);
					}
				});
			}
		}.start();
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	/** The SDK clears its own notification count here; the stand-in posts none. */
	public void activityResumed() {
	}

	private synchronized void deliver(EMMessage message, String sender) {
		List<String> recipients = new ArrayList<String>();
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			for (Map.Entry<String, Map<String, EMConversation>> user : conversations.entrySet()) {
				if (user.getKey() != null && !user.getKey().equals(sender)
						&& user.getValue().containsKey(message.getTo())) {
					recipients.add(user.getKey());
				}
			}
		} else {
			recipients.add(message.getTo());
		}
		for (String recipient : recipients) {
			if (recipient.equals(currentUser)) {
				receive(message);
			} else {
				inboxOf(recipient).add(message);
			}
		}
	}

	private synchronized void receiveInbox(String user) {
		if (!user.equals(currentUser)) {
			return;
		}
		List<EMMessage> inbox = inboxOf(user);
		List<EMMessage> arrived = new ArrayList<EMMessage>(inbox);
		inbox.clear();
		for (EMMessage message : arrived) {
			receive(message);
		}
	}

	/**
	 * Files the message under the sender (the group for a group chat) in the logged-in user's
	 * conversations, counts it unread and announces it. A message to oneself is already there.
	 */
	private void receive(EMMessage message) {
		String id = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
		EMConversation conversation = conversationOf(currentUser, id);
		if (conversation.getMessageById(message.getMsgId()) == null) {
			conversation.addMessage(message.received());
		}
		conversation.addUnread();
		EMChat.getInstance().announce(message);
	}

	private Map<String, EMConversation> conversationsOf(String user) {
		Map<String, EMConversation> map = conversations.get(user);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			conversations.put(user, map);
		}
		return map;
	}

	private EMConversation conversationOf(String user, String id) {
		Map<String, EMConversation> map = conversationsOf(user);
		EMConversation conversation = map.get(id);
		if (conversation == null) {
			conversation = new EMConversation();
			map.put(id, conversation);
		}
		return conversation;
	}

	private List<EMMessage> inboxOf(String user) {
		List<EMMessage> inbox = inboxes.get(user);
		if (inbox == null) {
			inbox = new ArrayList<EMMessage>();
			inboxes.put(user, inbox);
		}
		return inbox;
	}
}
