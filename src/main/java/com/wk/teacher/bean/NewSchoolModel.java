/*
 * Holds a school's id and name as two strings, with getters and setters and no validation.
 */
package com.wk.teacher.bean;

/** 老师当前所在学校 */
public class NewSchoolModel {

	private String school_id;
	private String school_name;

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
}
