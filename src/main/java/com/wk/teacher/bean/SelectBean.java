/*
 * Three public string fields that are read and written directly, with no accessors.
 */
package com.wk.teacher.bean;

/** 选中的联系人，type "0"/"1"/"2" */
public class SelectBean {

	public String guardianId;
	public String guardianName;
	public String type;
}
