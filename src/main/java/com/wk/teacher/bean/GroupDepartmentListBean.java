/*
 * Describes one department: its id, its name, its huanxin_group_id and the list of teachers in it.
 * The values are exposed through plain accessors, and the class is marked Serializable with an
 * explicit serialVersionUID.
 */
package com.wk.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class GroupDepartmentListBean implements Serializable{
	
	/**
	 * Holds the same number as GroupClassListBean; stream compatibility is checked per class, so
	 * the two values do not interact.
	 */
	private static final long serialVersionUID = -3121425562795019251L;
	
	private String department_id;
	
	private String department_name;
	
	private String huanxin_group_id;
	
	private List<MyDepartmentTeacherBean> teachersBeans;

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

	public String getHuanxin_group_id() {
		return huanxin_group_id;
	}

	public void setHuanxin_group_id(String huanxin_group_id) {
		this.huanxin_group_id = huanxin_group_id;
	}

	public List<MyDepartmentTeacherBean> getTeachersBeans() {
		return teachersBeans;
	}

	public void setTeachersBeans(List<MyDepartmentTeacherBean> teachersBeans) {
		this.teachersBeans = teachersBeans;
	}

	/**
	 * Leaves out teachersBeans, so the teacher list never appears in logged output. The trailing
	 * hashCode and super.toString values come from Object and identify the instance rather than
	 * its content.
	 */
	@Override
	public String toString() {
		return "GroupDepartmentListBean [department_id=" + department_id + ", department_name=" + department_name
				+ ", huanxin_group_id=" + huanxin_group_id + ", getDepartment_id()=" + getDepartment_id()
				+ ", getDepartment_name()=" + getDepartment_name() + ", getHuanxin_group_id()=" + getHuanxin_group_id()
				+ ", getClass()=" + getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString()
				+ "]";
	}

	

	
}
