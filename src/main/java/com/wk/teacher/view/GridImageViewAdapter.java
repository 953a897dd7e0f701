/*
 * Adapts a list of image URLs to a grid, with one centre-cropped ImageView per URL loaded by the
 * Universal Image Loader; clicks are left to the grid's listener.
 */
package com.wk.teacher.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 九宫格图片: 每格一张图片 (网络地址), 点击由调用方的 OnItemClickListener 处理
 */
public class GridImageViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mUrls;

	public GridImageViewAdapter(Context context, List<String> urls) {
		mContext = context;
		mUrls = urls;
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are always ImageViews made below, so the cast holds.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// The 80dp height is converted to pixels; the width follows the grid column.
			int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Each call starts the load of this position's URL into the view, whether recycled or new.
		ImageLoader.getInstance().displayImage(mUrls.get(position), imageView);
		return imageView;
	}
}
