/*
 * Backs a list of album folders from ImageBean items; each row shows the folder's top image, its
 * name and its image count. A row view is inflated once and reused through a ViewHolder kept as
 * the view's tag, then rebound to the item at the given position on every call.
 */
package com.wk.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wk.teacher.R;
import com.wk.teacher.activity.BaseActivity;
import com.wk.teacher.bean.ImageBean;

import java.util.List;

/**
 * 相册文件夹：封面（第一张图片）、文件夹名和图片数
 */
public class GroupAdapter extends BaseAdapter {

	private List<ImageBean> list;
	private LayoutInflater mInflater;

	public GroupAdapter(Context context, List<ImageBean> list) {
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
		ViewHolder viewHolder;
		ImageBean mImageBean = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_group, null);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.group_image);
			viewHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.group_title);
			viewHolder.mTextViewCounts = (TextView) convertView.findViewById(R.id.group_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mTextViewTitle.setText(mImageBean.getFolderName());
		// The count goes through Integer.toString because TextView.setText(int) would treat the
		// number as a string resource id.
		viewHolder.mTextViewCounts.setText(Integer.toString(mImageBean.getImageCounts()));
		// The cover is passed by path to the shared static BaseActivity.bitmapUtils loader.
		BaseActivity.bitmapUtils.display(viewHolder.mImageView, mImageBean.getTopImagePath());
		return convertView;
	}

	public static class ViewHolder {
		public ImageView mImageView;
		public TextView mTextViewTitle;
		public TextView mTextViewCounts;
	}
}
