/*
 * Reads the display's pixel height once, at construction, from the activity's default display.
 */
package com.wk.teacher.selecttime;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸, 时间选择器按屏幕高度定字号
 */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
