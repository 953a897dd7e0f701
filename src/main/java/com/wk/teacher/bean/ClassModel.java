/*
 * Holds a class id and its name as Strings, with plain getters and setters and no checks.
 */
package com.wk.teacher.bean;

/** 班级（id 和名称） */
public class ClassModel {

	private String id;
	private String classname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}
}
