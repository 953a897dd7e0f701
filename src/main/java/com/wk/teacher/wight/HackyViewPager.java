/*
 * A ViewPager whose intercept step survives the IllegalArgumentException noted below: it prints
 * the trace and returns false, so the pager does not take that event and the child view keeps it.
 */
package com.wk.teacher.wight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图用的ViewPager: 双指缩放时ViewPager会抛IllegalArgumentException (pointerIndex out of range), 这里吞掉
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
