/*
 * Holds a serializable student record of id, name, class id and grade, all strings with plain
 * accessors.
 */
package com.wk.teacher.bean;

import java.io.Serializable;

/** 学生 */
public class Student implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String user_name;
	/**
	 * The class and grade are kept as strings only, and no link to a class object is held.
	 */
	private String class_id;
	private String grade;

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

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}
}
