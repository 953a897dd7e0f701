/*
 * Keeps a stack of the activities that have opened other pages, so they can all be finished at
 * once, for example on logout. StartPage records the caller before starting the new page.
 * goBlackPage only drops finished entries, and the clear methods finish whatever remains.
 */
package com.wk.teacher.util;

import android.app.Activity;
import android.content.Intent;

import java.util.Iterator;
import java.util.Stack;

/**
 * 页面栈管理：记录打开过新页面的Activity，退出登录等情况下统一关闭
 */
public class ScreenManager {

	/** 列表页等待"Refresh"结果，所以页面都用startActivityForResult打开 **/
	private static final int REQUEST_PAGE = 100;

	private static ScreenManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	/**
	 * 打开新页面
	 * @param activity 当前页面
	 * @param intent 要打开的页面
	 * @param anim false时不要切换动画
	 */
	public void StartPage(Activity activity, Intent intent, boolean anim) {
		removeFinished();
		if (!activity.isFinishing()) {
			// Removing before pushing keeps each activity in the stack only once and moves it to
			// the top.
			activityStack.remove(activity);
			activityStack.push(activity);
		}
		activity.startActivityForResult(intent, REQUEST_PAGE);
		if (!anim) {
			// Zero for both animations turns the transition off.
			activity.overridePendingTransition(0, 0);
		}
	}

	/**
	 * 返回上一页：调用者自己finish，这里只整理页面栈
	 */
	public void goBlackPage() {
		removeFinished();
	}

	/** 关闭所有记录的页面 **/
	public void clearAllActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 关闭除cls以外的所有记录的页面 **/
	public void popAllActivityExceptOne(Class<?> cls) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			// Compares exact classes, so every instance of cls stays and a subclass of it does not
			// count.
			if (!activity.getClass().equals(cls)) {
				it.remove();
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}

	private void removeFinished() {
		Iterator<Activity> it = activityStack.iterator();
		// Removal goes through the iterator, because removing from the stack while looping over it
		// would throw ConcurrentModificationException.
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
	}
}
