/*
 * Lists saved account entries in a dropdown, showing for each entry the text before its first "=",
 * with a clear icon on every row. Tapping the icon reports the row position to the registered
 * OnSaveUserInfoChanger and redraws. changeSaveInfo removes an entry from the shared list and
 * writes the remaining entries back to SharedPre as one comma-joined string.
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
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.StrUtils;

import java.util.List;

public class PopAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;

	static public class ViewHolder {

		public TextView accountTextView;
		public ImageView clearImageView;

	}

	private List<String> mAccounts ;

	public PopAdapter(Context  context,List<String> accounts) {
		this.mAccounts = accounts;
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	private OnSaveUserInfoChanger onSaveUserInfoChanger = null;

	public void setOnSaveUserInfoChanger(OnSaveUserInfoChanger onSaveUserInfoChanger) {
		this.onSaveUserInfoChanger = onSaveUserInfoChanger;
	}

	@Override
	public int getCount() {
		return mAccounts.size();
	}

	@Override
	public String getItem(int position) {
		return mAccounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{																										
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_account_spinners, null);
			viewHolder.accountTextView = (TextView) convertView.findViewById(R.id.tv1);
			viewHolder.clearImageView = (ImageView) convertView.findViewById(R.id.cle1);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An entry with no "=" is shown whole; an entry "abc=x" is shown as "abc".
		viewHolder.accountTextView.setText(getItem(position).split("=")[0]); //设置显示账号

		viewHolder.clearImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The listener must be registered before any clear icon is tapped.
				// notifyDataSetChanged only redraws, so the list changes only if the listener
				// removes the entry, as changeSaveInfo does.
				onSaveUserInfoChanger.saveUserInfoChanger(position);
				notifyDataSetChanged();
			}

		});

		return convertView;
	}

	private Context mContext;

	/**
	 * Removes the entry from the list given to the constructor, so the caller's list shrinks too.
	 * Each remaining entry is then prefixed with a comma and the first character is dropped:
	 * entries "a" and "b" give ",a,b" and then "a,b". With no entries left, the loop adds nothing
	 * and the string is saved without trimming.
	 */
	public void changeSaveInfo(int position) {
			mAccounts.remove(position);
		String accountStr = "";
		for (int i = 0; i < mAccounts.size(); i++) {
			accountStr = accountStr + "," + mAccounts.get(i);
		}
		SharedPre sp = new SharedPre(mContext);
		if(!StrUtils.isNull(accountStr)){
			accountStr = accountStr.substring(1);
		}
		sp.saveAccountInfo(accountStr);

	}

	static public interface OnSaveUserInfoChanger
	{
		void saveUserInfoChanger(int position);
	}

}
