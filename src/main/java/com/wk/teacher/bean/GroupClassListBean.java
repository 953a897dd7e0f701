/*
 * Describes one class with its id, name, huanxin_group_id, a huanxin_group_switch string and three
 * member lists: guardians, teachers and school admins. Every field is a plain accessor-backed
 * value with no checks. The class is Serializable with a fixed serialVersionUID, so serialized
 * instances stay readable while that number and the field types stay compatible.
 */
package com.wk.teacher.bean;

import java.io.Serializable;
import java.util.List;

public class GroupClassListBean implements Serializable{
	
	/**
	 * Changing this number makes instances serialized under the old value fail to deserialize with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = -3121425562795019251L;
	
	private String class_id;
	
	private String class_name;
	
	private String huanxin_group_id;
	
	/**
	 * Held as a String; nothing here interprets it, so any value the caller sets is kept as is.
	 */
	private String huanxin_group_switch;
	
	private List<GuardiansGroupBean> guardiansGroupBeans;
	
	private List<MyTeacherBean> teachersBeans;
	
	private List<SchoolAdminBean> schoolAdminBeans;
	


	public String getHuanxin_group_switch() {
		return huanxin_group_switch;
	}

	public void setHuanxin_group_switch(String huanxin_group_switch) {
		this.huanxin_group_switch = huanxin_group_switch;
	}

	/**
	 * Static, so it reads no instance state and only returns the constant above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getHuanxin_group_id() {
		return huanxin_group_id;
	}

	public void setHuanxin_group_id(String huanxin_group_id) {
		this.huanxin_group_id = huanxin_group_id;
	}

	public List<GuardiansGroupBean> getGuardiansGroupBeans() {
		return guardiansGroupBeans;
	}

	public void setGuardiansGroupBeans(List<GuardiansGroupBean> guardiansGroupBeans) {
		this.guardiansGroupBeans = guardiansGroupBeans;
	}

	public List<MyTeacherBean> getTeachersBeans() {
		return teachersBeans;
	}

	public void setTeachersBeans(List<MyTeacherBean> teachersBeans) {
		this.teachersBeans = teachersBeans;
	}

	public List<SchoolAdminBean> getSchoolAdminBeans() {
		return schoolAdminBeans;
	}

	public void setSchoolAdminBeans(List<SchoolAdminBean> schoolAdminBeans) {
		this.schoolAdminBeans = schoolAdminBeans;
	}

	/**
	 * Prints each field twice, once directly and once through its getter, and then adds
	 * getClass(), hashCode() and super.toString(). This class does not override hashCode, so the
	 * last two come from Object and identify the instance. As a result, two beans with equal
	 * content print differently.
	 */
	@Override
	public String toString() {
		return "GroupClassListBean [class_id=" + class_id + ", class_name=" + class_name + ", huanxin_group_id="
				+ huanxin_group_id + ", huanxin_group_switch=" + huanxin_group_switch + ", guardiansGroupBeans="
				+ guardiansGroupBeans + ", teachersBeans=" + teachersBeans + ", schoolAdminBeans=" + schoolAdminBeans
				+ ", getHuanxin_group_switch()=" + getHuanxin_group_switch() + ", getClass_id()=" + getClass_id()
				+ ", getClass_name()=" + getClass_name() + ", getHuanxin_group_id()=" + getHuanxin_group_id()
				+ ", getGuardiansGroupBeans()=" + getGuardiansGroupBeans() + ", getTeachersBeans()="
				+ getTeachersBeans() + ", getSchoolAdminBeans()=" + getSchoolAdminBeans() + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString() + "]";
	}
	
	
}
