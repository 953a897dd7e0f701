/*
 * Keeps one process-wide helper for the chat SDK. Each constructor call makes the new object the
 * one getInstance returns. onInit initializes the SDK once and then lets a subclass set options
 * through initHXOptions.
 */
package com.wk.teacher.hx;

import android.content.Context;

import com.easemob.chat.EMChat;

/**
 * 环信SDK的初始化和登录状态
 */
public abstract class HXSDKHelper {

	private static HXSDKHelper me;

	protected Context appContext;
	private boolean sdkInited = false;

	public HXSDKHelper(Context context) {
		appContext = context;
		// The helper built last is the one getInstance returns; until one is built, getInstance
		// returns null.
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/** 初始化环信SDK（在Application里调用一次） **/
	public synchronized boolean onInit(Context context) {
		// Later calls return true without touching the SDK again.
		if (sdkInited) {
			return true;
		}
		// The context is stored before initHXOptions runs, because subclasses read appContext
		// there.
		appContext = context;
		EMChat.getInstance().init(context);
		initHXOptions();
		sdkInited = true;
		return true;
	}

	/** 设置聊天选项 **/
	protected void initHXOptions() {
	}

	public Context getAppContext() {
		return appContext;
	}

	/** 是否已登录环信 **/
	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}
}
