/*
 * A MyListView under another name: it measures all of its rows at full height and adds no
 * behaviour.
 */
package com.wk.teacher.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 全高的ListView (登录账号弹出菜单, 通讯录搜索结果)
 */
public class MListView extends MyListView {

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
