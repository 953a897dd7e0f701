/*
 * Lists teachers with an avatar, a name and a check box, and records which ones are ticked. The
 * constructor seeds checkMap with false for every user id. getView reads that map to draw each box
 * and installs a listener that writes the box's new state back into it. Callers read the selection
 * through getCkeck and reset it through getClear.
 */
package com.wk.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.teacher.R;
import com.wk.teacher.bean.Teacher;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 * Teacher picker with a checkbox per row; selections are kept by user id in checkMap, not by
 * position.
 */
public class CopySerchersAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private SharedPre mSharePre;
	private Context context;
	private List<Teacher> list;
	private HashMap<String, Boolean> checkMap = new HashMap<String, Boolean>();

	public CopySerchersAdapter(Context context, List<Teacher> list) {
		this.context = context;
		this.list = list;
		mSharePre = new SharedPre(context);
		// Rows that share a user id share one entry, so ticking one also ticks the other on its
		// next bind.
		for (int i = 0; i < list.size(); i++) {
			checkMap.put(list.get(i).getUser_id(), false);
		}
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
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_guardinan, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.iv_icon = (CircleImageView) convertView
					.findViewById(R.id.iv_icon);
			vh.tv_check = (CheckBox) convertView.findViewById(R.id.tv_check);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The row whose user id equals mSharePre.getAppNum() gets no check box, so it cannot be
		// selected from the list; the else branch restores visibility on recycled views.
		if(mSharePre.getAppNum().equals(list.get(position).getUser_id())){
			vh.tv_check.setVisibility(View.GONE);
		}else{
			vh.tv_check.setVisibility(View.VISIBLE);
		}
		
		if (!TextUtils.isEmpty(list.get(position).getUser_defined_avatar())) {
			ImageLoader.getInstance().displayImage(list.get(position).getUser_defined_avatar(), vh.iv_icon);
		} else {
			// Without a custom avatar, user_type "-100" picks chat_class_icon, and any other
			// value, including null, picks chat_team_icon.
			if ("-100".equals(list.get(position).getUser_type())) {
				vh.iv_icon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.chat_class_icon));
			} else {
				vh.iv_icon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.chat_team_icon));
			}
		}
		vh.tv_name.setText(list.get(position).getUser_name() + "");
		// The box and its background show this teacher's map entry; the previous row's listener is
		// taken off first, so setting the box does not write into that row's entry.
		vh.tv_check.setOnCheckedChangeListener(null);
		// Boolean.TRUE.equals treats a missing entry as unchecked, which happens after getClear or
		// for ids that were not in the list at construction.
		boolean checked = Boolean.TRUE.equals(checkMap.get(list.get(position).getUser_id()));
		vh.tv_check.setChecked(checked);
		vh.tv_check.setBackgroundResource(checked ? R.drawable.check_true : R.drawable.check_false);

		final ViewHolder holder = vh;
		vh.tv_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							holder.tv_check
									.setBackgroundResource(R.drawable.check_true);
							checkMap.put(list.get(position).getUser_id(), true);
						} else {
							holder.tv_check
									.setBackgroundResource(R.drawable.check_false);
							checkMap.put(list.get(position).getUser_id(),
									false);
						}
					}
				});

		return convertView;
	}

	/**
	 * Returns the live map rather than a copy, so changes the caller makes show up in the next
	 * bind.
	 */
	public HashMap<String, Boolean> getCkeck() {
		return checkMap;
	}

	/**
	 * Empties the map instead of setting entries to false. Bound boxes keep their state until the
	 * list rebinds, after which every box shows unchecked.
	 */
	public void getClear() {
		checkMap.clear();
	}

	class ViewHolder {
		CheckBox tv_check;
		CircleImageView iv_icon;
		TextView tv_name;
	}

}
