// Stand-in for the EaseMob (环信) chat SDK: EMChatOptions, the notification settings the app hands over.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in posts no notifications of its own (the app posts them from its new-message
 * receivers); the sound and vibration settings are honoured when a message comes (see EMChat).
 */
public class EMChatOptions {

	private boolean notificationEnable = true;
	private boolean noticedBySound = true;
	private boolean noticedByVibrate = true;
	private List<String> receiveNoNotifyGroup = new ArrayList<String>();

	public void setShowNotificationInBackgroud(boolean show) {
	}

	/** Off: no sound and no vibration at all. */
	public void setNotifyBySoundAndVibrate(boolean notify) {
		notificationEnable = notify;
	}

	public boolean getNotificationEnable() {
		return notificationEnable;
	}

	public void setNoticeBySound(boolean sound) {
		noticedBySound = sound;
	}

	public boolean getNoticedBySound() {
		return noticedBySound;
	}

	public void setNoticedByVibrate(boolean vibrate) {
		noticedByVibrate = vibrate;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	/** The groups whose messages should not notify. */
	public void setReceiveNotNoifyGroup(List<String> groupIds) {
		receiveNoNotifyGroup = groupIds == null ? new ArrayList<String>() : groupIds;
	}

	public List<String> getReceiveNoNotifyGroup() {
		return receiveNoNotifyGroup;
	}
}
