/*
 * Declares a serializable type that has a version identifier and no data fields.
 */
package com.wk.teacher.bean;

import java.io.Serializable;

/** 群列表中的一项 */
public class GroupListItemBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
