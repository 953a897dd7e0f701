/*
 * A ScrollView subclass that adds no behaviour of its own.
 */
package com.wk.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 消息详情的ScrollView
 */
public class CustomerScrollView extends ScrollView {

	public CustomerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
