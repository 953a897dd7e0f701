// Stand-in for the EaseMob (环信) chat SDK: EMChatOptions, the notification settings the app hands over.
package com.easemob.chat;

import java.util.List;

/**
 * The stand-in posts no notifications of its own (the app posts them from its new-message
 * receivers), so the settings have nothing to act on.
 */
public class EMChatOptions {

	public void setShowNotificationInBackgroud(boolean show) {
	}

	public void setNotifyBySoundAndVibrate(boolean notify) {
	}

	public void setNoticeBySound(boolean sound) {
	}

	public void setNoticedByVibrate(boolean vibrate) {
	}

	/** The groups whose messages should not notify. */
	public void setReceiveNotNoifyGroup(List<String> groupIds) {
	}
}
