package com.wk.teacher.bean;

import java.io.Serializable;

/** 班级群中的学校管理员 */
public class SchoolAdminBean implements Serializable {

	/**
	 * A version id is the only member, with no data fields.
	 */
	private static final long serialVersionUID = 1L;
}
