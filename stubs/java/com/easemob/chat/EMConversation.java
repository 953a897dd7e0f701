// Stand-in for the EaseMob (环信) chat SDK: EMConversation, the messages between the logged-in user and
// one user or group.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Every message is kept (what the SDK keeps in its database), but only the latest ones are loaded
 * at login, as the SDK does; older ones come back through loadMoreMsgFromDB. The positions of
 * getMessage count from the first loaded message.
 */
public class EMConversation {

	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int firstLoaded;
	private int unreadMsgCount;

	public void addMessage(EMMessage message) {
		if (getMessageById(message.getMsgId()) == null) {
			messages.add(message);
		}
	}

	public int getMsgCount() {
		return messages.size() - firstLoaded;
	}

	public EMMessage getMessage(int position) {
		return messages.get(firstLoaded + position);
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}

	/**
	 * Loads up to pageSize messages older than startMsgId that are not loaded yet, puts them at
	 * the head, and returns them (oldest first; empty when there are none).
	 */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		EMMessage start = getMessageById(startMsgId);
		if (start == null) {
			return new ArrayList<EMMessage>();
		}
		int end = Math.min(messages.indexOf(start), firstLoaded);
		int from = Math.max(0, end - pageSize);
		List<EMMessage> older = new ArrayList<EMMessage>(messages.subList(from, end));
		firstLoaded = from;
		return older;
	}

	/** As loadMoreMsgFromDB, for a group's conversation: the SDK's group loader reads group messages only. */
	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		EMMessage start = getMessageById(startMsgId);
		if (start == null || start.getChatType() != EMMessage.ChatType.GroupChat) {
			return new ArrayList<EMMessage>();
		}
		return loadMoreMsgFromDB(startMsgId, pageSize);
	}

	void addUnread() {
		unreadMsgCount++;
	}

	/** Loads only the latest count messages, as at a fresh login. */
	void loadLatest(int count) {
		firstLoaded = Math.max(0, messages.size() - count);
	}

	EMMessage getMessageById(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}
}
