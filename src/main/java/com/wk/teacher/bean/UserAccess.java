/*
 * Holds a status code and a list of UserAccessData entries, filled through the setters and read
 * back through the getters.
 */
package com.wk.teacher.bean;

import java.util.List;

/** 用户权限请求的返回 */
public class UserAccess {

	private int status;
	private List<UserAccessData> data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<UserAccessData> getData() {
		return data;
	}

	public void setData(List<UserAccessData> data) {
		this.data = data;
	}
}
