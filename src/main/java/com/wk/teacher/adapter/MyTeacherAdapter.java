/*
 * Binds teacher records to rows that show a shortened name, the position, the course and an
 * avatar. Tapping a row opens a short personal info screen with the teacher's user id. Data
 * arrives through setData and is read directly by getCount and getView, so setData must run before
 * the list first asks for rows.
 */
package com.wk.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.teacher.R;
import com.wk.teacher.activity.ShortPersonalInfoActivity;
import com.wk.teacher.bean.MyTeacherBean;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.view.RoundImageView;

import java.util.List;

/**
 * 我的老师Adapter
 * 
 * 
 */
public class MyTeacherAdapter extends BaseAdapter {

	private List<MyTeacherBean> myTeacherBeans;
	private Activity activity;
	private LayoutInflater layoutInflater;

	public MyTeacherAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the given list reference; later changes to that list show only after
	 * notifyDataSetChanged.
	 */
	public void setData(List<MyTeacherBean> myTeacherBeans) {
		this.myTeacherBeans = myTeacherBeans;
	}

	@Override
	public int getCount() {
		return myTeacherBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return myTeacherBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_tercher, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.tv_stuname);
			holder.tv_zw = (TextView) convertView.findViewById(R.id.tv_zw);
			holder.tv_km = (TextView) convertView.findViewById(R.id.tv_km);
			holder.icon = (RoundImageView) convertView
					.findViewById(R.id.teacher_icon);
			holder.contart_litsitem_t_layout = (LinearLayout) convertView
					.findViewById(R.id.contart_litsitem_t_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Names longer than 7 characters are cut to 7 plus "...": an 8-character name is shown as
		// 10 characters, while one of exactly 7 stays whole.
		if (myTeacherBeans.get(position).getUser_name().length() > 7) {
			holder.textView.setText(myTeacherBeans.get(position).getUser_name()
					.substring(0, 7) + "...");
		} else {
			holder.textView.setText(myTeacherBeans.get(position).getUser_name());
		}

		holder.tv_zw.setText(myTeacherBeans.get(position).getPosition_lang());
		holder.tv_km.setText(myTeacherBeans.get(position).getCourse_name());

		// An empty avatar shows the default picture, so a recycled view does not keep the previous
		// teacher's picture; a null avatar throws.
		if (myTeacherBeans.get(position).getUser_defined_avatar().length() > 0) {
			ImageLoader.getInstance().displayImage(
					myTeacherBeans.get(position).getUser_defined_avatar(),
					holder.icon);
		} else {
			holder.icon.setImageResource(R.drawable.photo_default);
		}

		// The listener is replaced on every bind, so a recycled row opens the teacher now at its
		// position. The user id is read at click time and passed under the "id" extra.
		holder.contart_litsitem_t_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ShortPersonalInfoActivity.class);
				intent.putExtra("id", myTeacherBeans.get(position).getUser_id());
				ScreenManager.getScreenManager().StartPage(activity, intent,
						true);
			}
		});
		return convertView;
	}

	/**
	 * In getView, textView receives the user name, tv_zw the position and tv_km the course.
	 */
	class ViewHolder {
		private TextView textView, tv_zw, tv_km;
		private RoundImageView icon;
		private LinearLayout contart_litsitem_t_layout;
	}
}
