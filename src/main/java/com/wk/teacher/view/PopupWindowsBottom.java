/*
 * A focusable dropdown popup that lists strings in a single-choice ListView, with the width the
 * caller gives and a wrapped height. The strings and the current position go to PopupListAdapter,
 * and item clicks go straight to the caller's listener. A touch listener on the root view
 * dismisses the popup when a finger lifts above or below popup_layout. The caller must show the
 * popup itself.
 */
package com.wk.teacher.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.wk.teacher.R;
import com.wk.teacher.adapter.PopupListAdapter;

import java.util.ArrayList;

/**
 * 自定义PopupWindow
 */
public class PopupWindowsBottom extends PopupWindow {
	// 弹出菜单的内容
	private ArrayList<String> mStrList = null;
	/**
	 * This is passed unchanged to PopupListAdapter.
	 */
	private int mCur_pos = 0;
	private Context mContext = null;

	private PopupListAdapter adapter = null;
	// 窗口View
	private View mMenuView = null;
	// Bottom窗口中的ListView
	private ListView strListView = null;

	public PopupWindowsBottom(Context context, ArrayList<String> strList,
			int cur_pos, int viewwidth, AdapterView.OnItemClickListener itemsOnClick) {
		super();
		mContext = context;
		mStrList = strList;
		mCur_pos = cur_pos;
		// 加载弹出窗体的布局
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.popupwindows, null);
		strListView = (ListView) mMenuView.findViewById(R.id.popup_list);

		LinearLayout ll_popup = (LinearLayout) mMenuView
				.findViewById(R.id.popup_layout);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.popup_enter));

		// 配置ListView属性
		strListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new PopupListAdapter(mContext, mStrList, mCur_pos);
		strListView.setAdapter(adapter);

		// 设置点击事件监听
		strListView.setOnItemClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);

		// 设置弹出窗体的宽
		this.setWidth(viewwidth);

		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimOther);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x0bffffff);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// The bounds are read on each event, so they follow the laid-out position of
				// popup_layout.
				int top = mMenuView.findViewById(R.id.popup_layout).getTop();
				int bottom = mMenuView.findViewById(R.id.popup_layout)
						.getBottom();
				int y = (int) event.getY();
				// Example: with top 20 and bottom 300, a release at y 10 or y 350 dismisses, and a
				// release at y 150 does not. Only ACTION_UP is checked, so a drag never dismisses
				// the popup.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
					if (y > bottom) {
						dismiss();
					}
				}

				// Every touch on the root view is consumed, including touches that do not dismiss.
				return true;
			}
		});

	}
}
