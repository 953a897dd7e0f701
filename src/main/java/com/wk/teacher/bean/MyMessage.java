/*
 * Carries the summary for one message type. It holds type and type_name, an unread count, an icon
 * number, and the send time and abbreviation of the latest notification, all exposed through plain
 * accessors.
 */
package com.wk.teacher.bean;

/**未读消息的消息实体类*/
public class MyMessage  {
	
	private String type;   
	/**
	 * A primitive int, so an instance that is never given a count reports 0 unread rather than
	 * null.
	 */
	private int unread_num; 
	private int icon;//消息图标
	private String type_name;//消息名称
	/**
	 * Kept as a String; nothing here parses it or orders messages by it.
	 */
	private String last_notification_send_time;
	private String last_notification_abbr;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getUnread_num() {
		return unread_num;
	}
	public void setUnread_num(int unread_num) {
		this.unread_num = unread_num;
	}
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public String getLast_notification_send_time() {
		return last_notification_send_time;
	}
	public void setLast_notification_send_time(String last_notification_send_time) {
		this.last_notification_send_time = last_notification_send_time;
	}
	public String getLast_notification_abbr() {
		return last_notification_abbr;
	}
	public void setLast_notification_abbr(String last_notification_abbr) {
		this.last_notification_abbr = last_notification_abbr;
	}
	/**
	 * Prints each field twice, once directly and once through its getter, then adds Object's
	 * identity hashCode and toString. Two instances with equal fields therefore still produce
	 * different text.
	 */
	@Override
	public String toString() {
		return "MyMessage [type=" + type + ", unread_num=" + unread_num + ", icon=" + icon + ", type_name="
				+ type_name + ", last_notification_send_time=" + last_notification_send_time
				+ ", last_notification_abbr=" + last_notification_abbr + ", getType()=" + getType()
				+ ", getUnread_num()=" + getUnread_num() + ", getIcon()=" + getIcon() + ", getType_name()="
				+ getType_name() + ", getLast_notification_send_time()=" + getLast_notification_send_time()
				+ ", getLast_notification_abbr()=" + getLast_notification_abbr() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()=" + super.toString() + "]";
	}
	

	
}
