/*
 * Input record for the tree list. All five values are fixed by the constructor and only read back
 * through getters, because no setters exist.
 */
package com.wk.teacher.bean;

/**
 * 树形列表的一项（年级/班级/学生，部门/老师）：id、父 id（0 为根）、显示的名称、是否选中、用户 id。
 */
public class MyNodeBean {

	private int id;
	private int pId;
	private String name;
	private boolean isChecked;
	private String userId;

	public MyNodeBean(int id, int pId, String name, boolean isChecked, String userId) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.isChecked = isChecked;
		this.userId = userId;
	}

	public int getId() {
		return id;
	}

	/**
	 * The getter is named getPid, while Node names its own getpId.
	 */
	public int getPid() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public String getUserId() {
		return userId;
	}
}
