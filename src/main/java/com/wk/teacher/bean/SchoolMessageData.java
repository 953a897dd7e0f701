/*
 * Holds one school notice: id, title, content, sender and avatar, sign, send and create times, a
 * receivers string and attachments. Unlike the teacher and guardian notice types, it is not
 * Serializable and has no contact field. Access is through plain accessors with no checks.
 */
package com.wk.teacher.bean;

import java.util.List;

/** 学校通知 */
public class SchoolMessageData {

	/**
	 * An int id reads 0 until set.
	 */
	private int id;
	private String title;
	private String content;
	private String sender;
	private String sender_avatar;
	private String sign;
	/**
	 * Both times are strings that this class never parses.
	 */
	private String send_time;
	private String create_time;
	/**
	 * Receivers are one string here, while the other notice types hold a list of receivers.
	 */
	private String receivers_str;
	/**
	 * The list is null until set and is returned by reference.
	 */
	private List<String> attachments;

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

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSender_avatar() {
		return sender_avatar;
	}

	public void setSender_avatar(String sender_avatar) {
		this.sender_avatar = sender_avatar;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getReceivers_str() {
		return receivers_str;
	}

	public void setReceivers_str(String receivers_str) {
		this.receivers_str = receivers_str;
	}

	public List<String> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<String> attachments) {
		this.attachments = attachments;
	}
}
