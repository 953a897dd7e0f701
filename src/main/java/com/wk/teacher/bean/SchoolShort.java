/*
 * Public fields with no accessors, so any code may read or write them directly.
 */
package com.wk.teacher.bean;

/** 搜索到的学校 */
public class SchoolShort {

	public String abbreviatedSchoolName;
	public String schoolId;
	public String schoolAddress;
	public String schoolLogoUrl;
}
