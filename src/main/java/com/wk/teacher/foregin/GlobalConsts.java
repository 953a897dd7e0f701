/*
 * Shared constants: an intent extra key plus root and external-storage paths.
 */
package com.wk.teacher.foregin;

public abstract class GlobalConsts {

	public static final String INTENT_EXTRA_TAB = "TAB";
	
	public static final String ROOT_PATH = "/";
	public static final String SDCARD_PATH = "/sdcard";
}
