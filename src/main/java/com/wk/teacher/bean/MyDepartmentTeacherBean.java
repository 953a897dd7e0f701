/*
 * Holds one teacher from a department group as seven strings: id, name, user-defined avatar,
 * mobile, position, courses and class position. It is Serializable, and each field has a plain
 * getter and setter.
 */
package com.wk.teacher.bean;

import java.io.Serializable;

/** 部门群中的老师 */
public class MyDepartmentTeacherBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String user_name;
	/**
	 * Only a user-defined avatar is held here, while the class-group teacher type also keeps a
	 * separate default avatar.
	 */
	private String user_defined_avatar;
	private String mobile;
	private String position;
	/**
	 * Courses and class position are each one string, so the caller must pack several values into
	 * one string and split them again.
	 */
	private String courses;
	private String class_position;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_defined_avatar() {
		return user_defined_avatar;
	}

	public void setUser_defined_avatar(String user_defined_avatar) {
		this.user_defined_avatar = user_defined_avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCourses() {
		return courses;
	}

	public void setCourses(String courses) {
		this.courses = courses;
	}

	public String getClass_position() {
		return class_position;
	}

	public void setClass_position(String class_position) {
		this.class_position = class_position;
	}
}
