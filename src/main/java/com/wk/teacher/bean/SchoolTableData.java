/*
 * Holds a week's timetable: the server time, the from and to bounds, and one SchoolTables entry
 * per day in course_data.
 */
package com.wk.teacher.bean;

import java.util.List;

/** 一周的课程表，current_time 为服务器当前时间（秒） */
public class SchoolTableData {

	/**
	 * A long holds a count of seconds since the epoch without overflow.
	 */
	private long current_time;
	/**
	 * Both bounds are strings, and nothing checks that from comes before to.
	 */
	private String from_time;
	private String to_time;
	private List<SchoolTables> course_data;

	public long getCurrent_time() {
		return current_time;
	}

	public void setCurrent_time(long current_time) {
		this.current_time = current_time;
	}

	public String getFrom_time() {
		return from_time;
	}

	public void setFrom_time(String from_time) {
		this.from_time = from_time;
	}

	public String getTo_time() {
		return to_time;
	}

	public void setTo_time(String to_time) {
		this.to_time = to_time;
	}

	public List<SchoolTables> getCourse_data() {
		return course_data;
	}

	public void setCourse_data(List<SchoolTables> course_data) {
		this.course_data = course_data;
	}
}
