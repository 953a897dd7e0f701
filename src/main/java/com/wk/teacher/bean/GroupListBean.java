/*
 * Groups GroupListItemBean entries under one department, together with the department's id, its
 * name and a member_number string, all set and read through plain accessors.
 */
package com.wk.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure, and
 * adding, removing or retyping members changes it.
 */
public class GroupListBean implements Serializable{

	private String department_id;
	
	private String department_name;
	
	/**
	 * A String that is not computed from groupListItemBeans; if a caller sets the two separately,
	 * the number and the list size can disagree.
	 */
	private String member_number;
	
	private List<GroupListItemBean> groupListItemBeans;

	public String getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}

	public String getDepartment_name() {
		return department_name;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public String getMember_number() {
		return member_number;
	}

	public void setMember_number(String member_number) {
		this.member_number = member_number;
	}

	public List<GroupListItemBean> getGroupListItemBeans() {
		return groupListItemBeans;
	}

	public void setGroupListItemBeans(List<GroupListItemBean> groupListItemBeans) {
		this.groupListItemBeans = groupListItemBeans;
	}

	/**
	 * Repeats every field through its getter and ends with Object's identity-based hashCode and
	 * toString, so the output varies per instance even when the fields match.
	 */
	@Override
	public String toString() {
		return "GroupListBean [department_id=" + department_id + ", department_name=" + department_name
				+ ", member_number=" + member_number + ", groupListItemBeans=" + groupListItemBeans
				+ ", getDepartment_id()=" + getDepartment_id() + ", getDepartment_name()=" + getDepartment_name()
				+ ", getMember_number()=" + getMember_number() + ", getGroupListItemBeans()=" + getGroupListItemBeans()
				+ ", getClass()=" + getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString()
				+ "]";
	}

	
	
}
