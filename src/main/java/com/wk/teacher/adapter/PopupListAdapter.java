/*
 * Backs a list of plain strings; the row at mCurPos is drawn blue and every other row black. Rows
 * are reused without a holder, so the text view is looked up on each bind.
 */
package com.wk.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wk.teacher.R;

import java.util.ArrayList;

/**
 * 底部弹出选择框的列表，当前选中项高亮
 */
public class PopupListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<String> mList;
	private int mCurPos;

	public PopupListAdapter(Context context, ArrayList<String> list, int curPos) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		mCurPos = curPos;
	}

	/**
	 * This only stores the index. The caller must call notifyDataSetChanged for the highlight to
	 * move.
	 */
	public void setCurPos(int pos) {
		mCurPos = pos;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_popup_list, null);
		}
		textView = (TextView) convertView.findViewById(R.id.popup_list_text);
		textView.setText(mList.get(position));
		// Both branches set a color because a reused row still carries the color from its previous
		// position.
		if (position == mCurPos) {
			textView.setTextColor(mContext.getResources().getColor(R.color.blue));
		} else {
			textView.setTextColor(mContext.getResources().getColor(R.color.text_black));
		}
		return convertView;
	}
}
