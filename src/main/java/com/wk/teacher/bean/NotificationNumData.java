/*
 * Holds, for one notification type, the unread count and the abbreviation and send time of the
 * latest notice. It is Serializable and has plain accessors.
 */
package com.wk.teacher.bean;

import java.io.Serializable;

/** 某类通知的未读数和最新一条 */
public class NotificationNumData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	/**
	 * The unread count is an int, and no lower bound is enforced here.
	 */
	private int unread_num;
	/**
	 * The abbreviation and send time are set separately by the caller, and nothing keeps them
	 * consistent with the unread count.
	 */
	private String last_notification_abbr;
	private String last_notification_send_time;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUnread_num() {
		return unread_num;
	}

	public void setUnread_num(int unread_num) {
		this.unread_num = unread_num;
	}

	public String getLast_notification_abbr() {
		return last_notification_abbr;
	}

	public void setLast_notification_abbr(String last_notification_abbr) {
		this.last_notification_abbr = last_notification_abbr;
	}

	public String getLast_notification_send_time() {
		return last_notification_send_time;
	}

	public void setLast_notification_send_time(String last_notification_send_time) {
		this.last_notification_send_time = last_notification_send_time;
	}
}
