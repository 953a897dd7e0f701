/*
 * Holds one permission entry of id, title, scope and name, all strings with plain accessors.
 */
package com.wk.teacher.bean;

/** 老师的权限 */
public class TeacherAccess {

	private String id;
	private String title;
	/**
	 * The scope is free text, and nothing here interprets it.
	 */
	private String scope;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
