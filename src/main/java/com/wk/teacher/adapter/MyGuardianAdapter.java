/*
 * Binds guardian records to rows that show the guardian's name, a label built from the child's
 * name and the guardian's role, and an avatar. Tapping a row opens the guardian detail screen. The
 * list is passed in at construction and read directly by every method. getView derives the label
 * and trims its length, then hands the guardian id and label to GuardiansInfoActivity through
 * intent extras.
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
import com.wk.teacher.activity.GuardiansInfoActivity;
import com.wk.teacher.bean.GuardiansGroupBean;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.view.RoundImageView;

import java.util.List;

public class MyGuardianAdapter extends BaseAdapter {

	private List<GuardiansGroupBean> guardiansGroupBeans;
	private Activity activity;
	private LayoutInflater layoutInflater;
	/**
	 * Overwritten on every bind, so its value is only meaningful inside the current getView call.
	 */
	private String strChild;

	public MyGuardianAdapter(Activity activity,
			List<GuardiansGroupBean> guardiansGroupBeans) {
		this.activity = activity;
		this.guardiansGroupBeans = guardiansGroupBeans;
	}

	@Override
	public int getCount() {
		return guardiansGroupBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return guardiansGroupBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			// The inflater is looked up from the activity only when a new row has to be inflated;
			// recycled rows reuse the holder stored in their tag.
			layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_parent, null);
			mHolder.tv_parent_name = (TextView) convertView
					.findViewById(R.id.tv_parent_name);
			mHolder.tv_who_parent = (TextView) convertView
					.findViewById(R.id.tv_who_parent);
			mHolder.image_parent_icon = (RoundImageView) convertView
					.findViewById(R.id.image_parent_icon);
			mHolder.ll_item_parent = (LinearLayout) convertView
					.findViewById(R.id.ll_item_parent);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		GuardiansGroupBean guardiansGroupBean = guardiansGroupBeans
				.get(position);

		// 家长的称呼
		String familyRoleName = guardiansGroupBean.getFamily_role_name();
		String familyRoleCustomer = guardiansGroupBean
				.getFamily_role_customer();
		String appellation = "";
		// An empty custom role gives way to the role code when there is one: codes 1 to 6 map to
		// fixed names; other codes leave appellation empty.
		if (familyRoleCustomer != null || familyRoleName != null) {
			if ((familyRoleCustomer == null || familyRoleCustomer.equals("")) && familyRoleName != null) {

				if (familyRoleName.equals("1")) {
					appellation = "爸爸";
				} else if (familyRoleName.equals("2")) {
					appellation = "妈妈";
				} else if (familyRoleName.equals("3")) {
					appellation = "爷爷";
				} else if (familyRoleName.equals("4")) {
					appellation = "奶奶";
				} else if (familyRoleName.equals("5")) {
					appellation = "姥爷";
				} else if (familyRoleName.equals("6")) {
					appellation = "姥姥";
				}

			} else {
				// Reached when the custom role is non-empty, or when the role code is null; in
				// that case the custom value is used as it is, even if empty.
				appellation = familyRoleCustomer;
			}
		}

		String childName = guardiansGroupBean.getStudent_name();
		String parent_name = guardiansGroupBean.getGuardian_name();
		String avatar = guardiansGroupBean.getGuardian_avatar();

		// Names longer than 8 characters are cut to the first 7 plus "...": a 9-character name is
		// shown as 10 characters. A name of exactly 8 characters is kept whole.
		if (parent_name.length() > 8) {
			parent_name = parent_name.substring(0, 7) + "...";
		}
		mHolder.tv_parent_name.setText(parent_name);

		// A null childName gives "null的…" here, so the label is only set when childName is
		// non-null and is cleared otherwise.
		strChild = childName + "的" + appellation;

		// Labels longer than 12 characters keep 11 plus "...": a 5-character child name, "的" and a
		// 7-character custom role make 13 characters, which are shown as 11 plus the ellipsis.
		if (strChild.length() > 12) {
			strChild = strChild.substring(0, 11) + "...";
		}
		// 每一行保留自己的标题,供点击时使用
		final String chatTitle = strChild;

		if (childName != null) {
			mHolder.tv_who_parent.setText(strChild);
		} else {
			mHolder.tv_who_parent.setText("");
		}

		if (avatar != null && !avatar.equals("")) {
			ImageLoader.getInstance()
					.displayImage(avatar, mHolder.image_parent_icon);
		} else {
			// Sets the image, so a recycled row does not keep the previous avatar.
			mHolder.image_parent_icon
					.setImageResource(R.drawable.home_icon_eoopen_default);
		}

		// The guardian id is read from the list by position at click time, while the title was
		// fixed at bind time. The extra keys guardianUserId and chatTitle are what
		// GuardiansInfoActivity receives.
		mHolder.ll_item_parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						GuardiansInfoActivity.class);
				intent.putExtra("guardianUserId",
						guardiansGroupBeans.get(position).getGuardian_id());
				intent.putExtra("chatTitle", chatTitle);
				ScreenManager.getScreenManager().StartPage(activity, intent,
						true);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_parent_name;
		TextView tv_who_parent;
		RoundImageView image_parent_icon;
		LinearLayout ll_item_parent;
	}

}
