/*
 * Backs an AdapterView of one album folder's image paths; each row shows the image and a check
 * box. Which rows are ticked is kept in a position-to-Boolean map shared with the caller.
 * checkedCount counts the ticks made here, and together with the paths already in the static
 * Bimp.drr list the total is capped at 9. Each change is reported through CheckChangeListener, and
 * getSelectItems moves the ticked paths into Bimp.drr.
 */
package com.wk.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.wk.teacher.R;
import com.wk.teacher.activity.BaseActivity;
import com.wk.teacher.util.Bimp;
import com.wk.teacher.util.CheckChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个相册文件夹中的图片，可多选；连同已选的图片最多9张
 */
public class ChildAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> list;
	private HashMap<Integer, Boolean> mSelectMap;
	private LayoutInflater mInflater;
	private CheckChangeListener checkChangeListener;
	/**
	 * Only ticks made through this adapter are counted. The constructor does not count true
	 * entries already in the map, so a caller that passes a preselected map syncs the count
	 * through setCheckedCount.
	 */
	private int checkedCount = 0;

	public ChildAdapter(Context context, List<String> list, HashMap<Integer, Boolean> selectMap) {
		this.mContext = context;
		this.list = list;
		this.mSelectMap = selectMap;
		mInflater = LayoutInflater.from(context);
	}

	public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
		this.checkChangeListener = checkChangeListener;
	}

	public HashMap<Integer, Boolean> getSelectMap() {
		return mSelectMap;
	}

	public void setSelectMap(HashMap<Integer, Boolean> selectMap) {
		this.mSelectMap = selectMap;
	}

	public void setCheckedCount(int checkedCount) {
		this.checkedCount = checkedCount;
	}

	/**
	 * 将选中图片的路径加入Bimp.drr
	 */
	public List<String> getSelectItems() {
		List<String> selectItems = new ArrayList<String>();
		// The result follows HashMap iteration order, which is not necessarily position order.
		// Each call also appends the result to Bimp.drr, so the 9-picture limit then counts these
		// paths too.
		for (Map.Entry<Integer, Boolean> entry : mSelectMap.entrySet()) {
			if (entry.getValue()) {
				selectItems.add(list.get(entry.getKey()));
			}
		}
		Bimp.drr.addAll(selectItems);
		return selectItems;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_child, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.child_image);
			viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A new listener is set on every bind, so a recycled check box acts on the current
		// position rather than the one it was first created for.
		viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already toggled the box, so this is the new state. Example: with 4
				// paths in Bimp.drr and 5 ticked here, 5 + 4 = 9, so a tenth tick is undone and
				// the toast shows 9 - 4 = 5 as the limit. Unticking is never blocked.
				boolean isChecked = viewHolder.mCheckBox.isChecked();
				if (isChecked && checkedCount + Bimp.drr.size() >= 9) {
					viewHolder.mCheckBox.setChecked(false);
					Toast.makeText(mContext, "最多选择" + (9 - Bimp.drr.size()) + "张图片",
							Toast.LENGTH_SHORT).show();
					return;
				}
				checkedCount += isChecked ? 1 : -1;
				mSelectMap.put(position, isChecked);
				if (checkChangeListener != null) {
					checkChangeListener.checkChanged(checkedCount);
				}
			}
		});
		// containsKey keeps a position that was never touched from unboxing a null. Calling
		// setChecked here does not run the click listener above.
		viewHolder.mCheckBox.setChecked(mSelectMap.containsKey(position) ? mSelectMap.get(position) : false);
		BaseActivity.bitmapUtils.display(viewHolder.mImageView, list.get(position));
		return convertView;
	}

	public static class ViewHolder {
		public ImageView mImageView;
		public CheckBox mCheckBox;
	}
}
