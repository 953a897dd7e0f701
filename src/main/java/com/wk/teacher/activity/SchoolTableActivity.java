/*
 * Hosts the class timetable fragment and gives every touch event to each registered listener
 * before normal dispatch; because their return values are ignored, listeners can watch swipes
 * without stopping them from reaching the views.
 */
package com.wk.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.fragment.HidSchoolTableFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级课表：承载HidSchoolTableFragment，并把每个触摸事件先交给注册的监听（用于上下滑动隐藏班级选择栏）
 */
public class SchoolTableActivity extends FragmentActivity {

	/**
	 * Only grows: nothing removes a listener, so every one registered stays active until the
	 * activity is gone.
	 */
	private List<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_table);
		// A null state means first creation; on re-creation the restored fragment is kept and no
		// duplicate is added.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.school_table_container, new HidSchoolTableFragment())
					.commit();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs even for events a child view later consumes, because the listeners are called
		// before super.
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public interface MyOnTouchListener {
		public boolean dispatchTouchEvent(MotionEvent ev);
	}
}
