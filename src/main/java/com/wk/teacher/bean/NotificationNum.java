/*
 * Wraps a status code and a list of per-type counts. data stays null until set and is returned by
 * reference.
 */
package com.wk.teacher.bean;

import java.util.List;

/** 角标请求的返回 */
public class NotificationNum {

	private int status;
	private List<NotificationNumData> data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<NotificationNumData> getData() {
		return data;
	}

	public void setData(List<NotificationNumData> data) {
		this.data = data;
	}
}
