/*
 * Holds a serializable teacher record of id, name, user-defined avatar and user type, all strings.
 * Department keeps a list of these as its members.
 */
package com.wk.teacher.bean;

import java.io.Serializable;

public class Teacher implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String user_name;
	private String user_defined_avatar;
	/**
	 * The user type is free text, and no set of values is checked here.
	 */
	private String user_type;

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

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
}
