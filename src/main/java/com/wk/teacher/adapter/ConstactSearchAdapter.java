package com.wk.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wk.teacher.R;
import com.wk.teacher.bean.SearchInfo;

import java.util.List;

/**
 * 通讯录搜索结果列表（ConstactFatherFragment只声明了该字段，行用联系人行的布局）
 */
public class ConstactSearchAdapter extends BaseAdapter {

	private List<SearchInfo> list;
	private LayoutInflater mInflater;

	public ConstactSearchAdapter(Context context, List<SearchInfo> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_list_item, null);
		}
		return convertView;
	}
}
