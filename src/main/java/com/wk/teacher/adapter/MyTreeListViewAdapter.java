/*
 * Supplies the row layout for TreeListViewAdapter: an expand icon, the node name and, unless
 * isHide is set, a check box. The base class builds, filters and indents the nodes. This class
 * only binds a Node to a reused view and forwards check box clicks to the base setChecked, which
 * ticks the node's whole subtree.
 */
package com.wk.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wk.teacher.R;
import com.wk.teacher.bean.Node;

import java.util.List;

/**
 * 接收人树（年级/班级/学生，部门/老师）：展开图标、名称和勾选框；isHide为true时只读，不显示勾选框
 */
public class MyTreeListViewAdapter<T> extends TreeListViewAdapter<T> {

	public MyTreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel,
			boolean isHide) throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel, isHide);
	}

	@Override
	public View getConvertView(final Node node, final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tree_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.tree_icon);
			viewHolder.label = (TextView) convertView.findViewById(R.id.tree_name);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.tree_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (node.isLeaf()) {
			// Leaves use INVISIBLE rather than GONE, so the icon keeps its space and a leaf's
			// label lines up with the labels of sibling folders.
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(node.isExpand() ? R.drawable.open_list : R.drawable.close_list);
		}
		viewHolder.label.setText(node.getName());

		if (isHide) {
			viewHolder.checkBox.setVisibility(View.GONE);
		} else {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setChecked(node.isChecked());
			// An OnClickListener, unlike a checked-change listener, does not fire when setChecked
			// above rebinds a recycled row.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setChecked(node, position, ((CheckBox) v).isChecked());
				}
			});
		}
		return convertView;
	}

	private final class ViewHolder {
		ImageView icon;
		TextView label;
		CheckBox checkBox;
	}
}
