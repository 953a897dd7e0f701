/*
 * Holds one notification-centre entry: id, title, content, sign, sender avatar, receiver, status,
 * origin, origin id and update time. Plain getters and setters carry each value with no checks,
 * and the int fields default to 0 before any setter runs.
 */
package com.wk.teacher.bean;

/** 通知中心的通知，status 0 普通通知，1-4 为申请的状态；origin 1 为申请加入学校 */
public class NotificationCenterData {

	/**
	 * The id reads 0 until set.
	 */
	private int id;
	private String title;
	private String content;
	private String sign;
	private String sender_avatar;
	/**
	 * The receiver is a single string, unlike the notice types that keep receivers as a list.
	 */
	private String receiver;
	/**
	 * Any int is accepted, and the status defaults to 0, which the class comment gives as a plain
	 * notice.
	 */
	private int status;
	private int origin;
	/**
	 * origin_id is an int, so an absent value reads as 0.
	 */
	private int origin_id;
	private String update_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSender_avatar() {
		return sender_avatar;
	}

	public void setSender_avatar(String sender_avatar) {
		this.sender_avatar = sender_avatar;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getOrigin_id() {
		return origin_id;
	}

	public void setOrigin_id(int origin_id) {
		this.origin_id = origin_id;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
