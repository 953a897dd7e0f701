/*
 * Sizes a ListView to the full height of its rows so that it can sit inside a ScrollView without
 * scrolling itself.
 */
package com.wk.teacher.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MyUtils {

	/** 按所有子项的高度设置ListView的高度（ListView放在ScrollView中时使用） **/
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Measuring with 0, 0 passes UNSPECIFIED specs, so each row reports its natural
			// height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit between rows, so there is one fewer divider than rows. For example, three
		// 50px rows with 1px dividers give 152.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
