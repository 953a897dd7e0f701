/*
 * Shows one row per DayModel, with the recipe name shortened to 30 characters and a grid of its
 * food images. The row views are kept in a ViewHolder in the view tag. Tapping an image opens the
 * photo viewer on that day's images through ScreenManager.
 */
package com.wk.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wk.teacher.R;
import com.wk.teacher.activity.PhotoActivity;
import com.wk.teacher.bean.DayModel;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.view.GridImageViewAdapter;
import com.wk.teacher.view.NoScrollGridView;

import java.util.Arrays;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private Activity activity;

	private LayoutInflater layoutInflater;
	/**
	 * List passed to the constructor and kept by reference; it must not be null.
	 */
	private List<DayModel> list;

	public MenuAdapter(Activity activity, List<DayModel> list) {
		this.activity = activity;
		this.list = list;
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
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_mune, null);
			vh.tv_breakfast = (TextView) convertView
					.findViewById(R.id.tv_breakfast);
			vh.gv_breakfast = (NoScrollGridView) convertView
					.findViewById(R.id.gv_breakfast);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Arrays.asList wraps the food URL array without copying, and a new grid adapter per bind
		// makes a recycled row show this day's images.
		GridImageViewAdapter gridViewAdapter = new GridImageViewAdapter(
				activity, Arrays.asList(list.get(position).getFood_list()));

		vh.gv_breakfast.setAdapter(gridViewAdapter);

		// 菜名过长时截断显示
		if (list.get(position).getRecipe_name().length() > 30) {
			// A 35-character name shows its first 30 characters plus "...", 33 in all; a name of
			// exactly 30 is shown whole.
			vh.tv_breakfast.setText(list.get(position).getRecipe_name()
					.substring(0, 30) + "...");
		} else {
			vh.tv_breakfast.setText(list.get(position).getRecipe_name());
		}

		// The listener is rebuilt on every bind so that it captures this row's position.
		vh.gv_breakfast.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int imageIndex, long id) {

				// Guards against opening the photo viewer with no URLs; position is the list row,
				// imageIndex the tapped image.
				if (list.get(position).getFood_list().length > 0) {

					Intent intent = new Intent(activity, PhotoActivity.class);
					// The whole food array is sent, and the viewer opens at imageIndex, passed as
					// a String.
					intent.putExtra("url", list.get(position).getFood_list());
					intent.putExtra("position", imageIndex + "");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Launched through ScreenManager's StartPage instead of calling startActivity
					// directly.
					ScreenManager.getScreenManager().StartPage(activity,
							intent, true);
				}

			}
		});
		return convertView;
	}

	class ViewHolder {
		NoScrollGridView gv_breakfast;
		TextView tv_breakfast;
	}

}
