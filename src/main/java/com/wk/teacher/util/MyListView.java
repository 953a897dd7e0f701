package com.wk.teacher.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same full-height list as view.MyListView, under the name the contact and menu screens use.
 */
public class MyListView extends com.wk.teacher.view.MyListView {

	/**
	 * Adds nothing; all measuring comes from com.wk.teacher.view.MyListView.
	 */
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
