/*
 * Holds a department name and its list of Teacher members, with plain getters and setters and no
 * checks.
 */
package com.wk.teacher.bean;

import java.util.List;

/** 部门及其成员 */
public class Department {

	private String department_name;
	/**
	 * The list reference is stored and returned as given, so a change made through either side
	 * shows in this object.
	 */
	private List<Teacher> member;

	public String getDepartment_name() {
		return department_name;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public List<Teacher> getMember() {
		return member;
	}

	public void setMember(List<Teacher> member) {
		this.member = member;
	}
}
