/*
 * Holds one teacher notice: an id, title, sender, sender avatar, sign, content, contact, create
 * and send times, attachments and teacher receivers. It matches the guardian and homework notice
 * types except that the receivers are teachers rather than students. It is Serializable, and every
 * value goes through plain accessors with no validation.
 */
package com.wk.teacher.bean;

import java.io.Serializable;
import java.util.List;

/** 老师通知 */
public class TeacherMessageData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int id reads 0 until set.
	 */
	private int id;
	private String title;
	private String sender;
	private String sender_avatar;
	private String sign;
	private String content;
	private String contact;
	/**
	 * Both times are strings that this class never parses or compares.
	 */
	private String create_time;
	private String send_time;
	private List<String> attachments;
	/**
	 * Both lists stay null until set and are returned by reference, so a caller's changes show
	 * here.
	 */
	private List<String> teacher_receiver;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public List<String> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<String> attachments) {
		this.attachments = attachments;
	}

	public List<String> getTeacher_receiver() {
		return teacher_receiver;
	}

	public void setTeacher_receiver(List<String> teacher_receiver) {
		this.teacher_receiver = teacher_receiver;
	}
}
