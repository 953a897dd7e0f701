/*
 * Binds one list row per MenuModel day. Each row shows the day label, the school name from
 * SharedPre and the day's logo, and nests a MenuAdapter list built from a DbHelper query. On each
 * bind the adapter reads the MenuModel at that position, runs the query into the shared list field
 * and sets a fresh nested adapter. Tapping the logo opens PhotoActivity on that single image.
 * setData swaps the day list and the class id that later binds use.
 */
package com.wk.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.teacher.R;
import com.wk.teacher.activity.ClassMenuActivity;
import com.wk.teacher.activity.PhotoActivity;
import com.wk.teacher.bean.DayModel;
import com.wk.teacher.bean.MenuModel;
import com.wk.teacher.db.DbHelper;
import com.wk.teacher.util.MyListView;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.view.CircleImageView;
import com.wk.teacher.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ClassMenuAdapter extends BaseAdapter {
	private List<MenuModel> data;
	private Activity activity;
	
	private LayoutInflater layoutInflater;
	private SharedPre mSharedPre;
	private DbHelper dbHelper;
	/**
	 * Holds the result of the most recent DbHelper query and is shared by every row. It starts as
	 * an empty list, and when classId is empty no query runs, so each row gets a nested adapter
	 * over whatever this field already holds.
	 */
	private List<DayModel> list;
	
	private String classId;

	public ClassMenuAdapter(List<MenuModel> data,
			ClassMenuActivity classMenuActivity, String logo, String classId) {
		this.activity = classMenuActivity;
		this.data = data;
		mSharedPre = new SharedPre(classMenuActivity);
		dbHelper = new DbHelper(activity);
		list = new ArrayList<DayModel>();
		this.classId = classId;
	}
	
	/**
	 * Replaces the rows and the class id used for queries; it does not call notifyDataSetChanged
	 * itself.
	 */
	public void setData(List<MenuModel> data,
			ClassMenuActivity classMenuActivity, String classId){
		this.data = data;
		this.classId = classId;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_classmenu, null);
			vh.tv_create_time = (TextView) convertView
					.findViewById(R.id.tv_create_time);
			vh.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			vh.iv_circle_icon = (CircleImageView) convertView
					.findViewById(R.id.iv_circle_icon);
			vh.list_menu = (MyListView) convertView
					.findViewById(R.id.list_menu);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (!TextUtils.isEmpty(data.get(position).getDay_week())) {
			vh.tv_create_time.setText(data.get(position).getDay_week() + "");
		}
		// The title is the same school name for every row, read from SharedPre on each bind.
		vh.tv_title.setText(mSharedPre.getSchoolName());
		
		ImageLoader.getInstance().displayImage(data.get(position).getLogo(), vh.iv_circle_icon);
		
		vh.iv_circle_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!TextUtils.isEmpty(data.get(position).getLogo())){
					// PhotoActivity receives the logo as a one-element url array, and position is
					// passed as the string "1" rather than an int.
					String[] array = new String[] { data.get(position).getLogo() };
					Intent intent = new Intent(activity, PhotoActivity.class);
					intent.putExtra("url", array);
					intent.putExtra("position", "1");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ScreenManager.getScreenManager().StartPage(
							activity, intent, true);
				}
			}
		});
		
		// The query is keyed by the table name, this row's day_week and classId, so a recycled row
		// is queried again for its new day unless classId is empty.
		if(!TextUtils.isEmpty(classId)){
			list = dbHelper.findAllListTab("TEACHER_MENULIST", data.get(position).getDay_week(),
					classId);
		}
		
		// The nested adapter is replaced on every bind, so a recycled row whose day has no dishes
		// shows none.
		if(list != null){
			MenuAdapter  adapter = new MenuAdapter(activity, list);
			vh.list_menu.setAdapter(adapter);
		}
		
		return convertView;
	}

	class ViewHolder {
		CircleImageView iv_circle_icon;
		TextView tv_title;
		TextView tv_breakfast, tv_lunch, tv_dinner;
		TextView tv_create_time;
		MyListView list_menu;
		NoScrollGridView gv_breakfast, gv_lunch, gv_dinner;
	}
}
