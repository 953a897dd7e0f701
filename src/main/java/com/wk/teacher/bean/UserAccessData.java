/*
 * Holds the integer id of one access entry.
 */
package com.wk.teacher.bean;

/** 用户的一项权限 */
public class UserAccessData {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
