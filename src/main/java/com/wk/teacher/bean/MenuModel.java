/*
 * Holds one entry keyed by class_id, with day_week, day_time and logo, all plain Strings behind
 * accessors with no validation or parsing.
 */
package com.wk.teacher.bean;

public class MenuModel {
	/** 班级 ID */
	private String class_id;
	/**
	 * Stored as given; nothing here checks that day_week and day_time agree with each other.
	 */
	private String day_week;
	private String logo;
	private String day_time;

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getDay_week() {
		return day_week;
	}

	public void setDay_week(String day_week) {
		this.day_week = day_week;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDay_time() {
		return day_time;
	}

	public void setDay_time(String day_time) {
		this.day_time = day_time;
	}

}
