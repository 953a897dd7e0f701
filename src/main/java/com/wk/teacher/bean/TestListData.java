/*
 * Holds one exam's id, title and update time as strings with plain accessors; nothing is parsed or
 * validated.
 */
package com.wk.teacher.bean;

/** 考试 */
public class TestListData {

	/**
	 * The id is a string, so compare ids with equals rather than ==.
	 */
	private String id;
	private String title;
	private String update_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
