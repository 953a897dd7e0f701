/*
 * Groups one day's list of Table entries under a day string.
 */
package com.wk.teacher.bean;

import java.util.List;

/** 一天的课程 */
public class SchoolTables {

	private String day;
	/**
	 * Each Table also has its own day field, which is not checked against this one.
	 */
	private List<Table> courses;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public List<Table> getCourses() {
		return courses;
	}

	public void setCourses(List<Table> courses) {
		this.courses = courses;
	}
}
