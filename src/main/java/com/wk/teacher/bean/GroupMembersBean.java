/*
 * Carries one group member's id, name, avatar, address, message and phone, plus a type, all as
 * strings. Plain getters and setters give access to them. The class is Serializable, so instances
 * can be written with Java serialization.
 */
package com.wk.teacher.bean;

import java.io.Serializable;

/** 群成员（老师或监护人） */
public class GroupMembersBean implements Serializable {

	/**
	 * A fixed version id keeps serialized forms compatible only while the field set stays the
	 * same, so check it whenever fields change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The type is free text, and no accepted values are checked here.
	 */
	private String type;
	private String userId;
	private String userName;
	private String userAvatar;
	private String userAddress;
	private String userMessage;
	private String userPhone;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
}
