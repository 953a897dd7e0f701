/*
 * Pages full screen through the shared selected-image list Bimp.drr, starting at the "ID" extra,
 * and keeps a "current/total" counter in the title. The right title button removes the current
 * path from that same shared list, so the change is visible to every other reader of Bimp.drr. The
 * adapter reads its count straight from the list, so each removal is followed by
 * notifyDataSetChanged. Together with POSITION_NONE, this makes the pager rebuild its pages.
 */
package com.wk.teacher.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.util.Bimp;
import com.wk.teacher.view.TitleBarView;
import com.wk.teacher.wight.HackyViewPager;
import com.wk.teacher.wight.PhotoView;

/**
 * 已选图片预览：从"ID"指定的那张开始全屏翻看Bimp.drr，可删除当前图片
 */
public class PhotoLiActivity extends BaseActivity {

	private TitleBarView mTitleBarView;
	private ViewPager mViewPager;
	private PhotoPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_li);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default, R.string.back);
		mTitleBarView.setBtnRightText("删除");
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurrent();
			}
		});

		FrameLayout layout = (FrameLayout) findViewById(R.id.photo_li_layout);
		// The pager is created in code and added to the frame at full size rather than declared in
		// the layout.
		mViewPager = new HackyViewPager(this);
		mViewPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		layout.addView(mViewPager);
		adapter = new PhotoPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTitleIndex();
			}
		});
		int id = getIntent().getIntExtra("ID", 0);
		// An out-of-range or missing ID leaves the pager on page 0.
		if (id >= 0 && id < Bimp.drr.size()) {
			mViewPager.setCurrentItem(id);
		}
		setTitleIndex();
	}

	private void setTitleIndex() {
		// The title shows a 1-based position, so page index 2 of 5 images shows "3/5"; it is
		// recomputed on every page change and after each removal.
		mTitleBarView.setTitleText((mViewPager.getCurrentItem() + 1) + "/" + Bimp.drr.size());
	}

	/** 从Bimp.drr中删除当前图片，删完则返回 */
	private void deleteCurrent() {
		// Checked before removing so remove is never called on an empty list.
		if (Bimp.drr.size() == 0) {
			finish();
			return;
		}
		// getCurrentItem returns an int, so this removes by index. Viewing the second of three
		// images removes index 1 and leaves two.
		Bimp.drr.remove(mViewPager.getCurrentItem());
		// Removing the last image closes the screen instead of showing an empty pager.
		if (Bimp.drr.size() == 0) {
			finish();
			return;
		}
		adapter.notifyDataSetChanged();
		setTitleIndex();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.drr.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String path = Bimp.drr.get(position);
			PhotoView photoView = new PhotoView(PhotoLiActivity.this);
			photoView.setDegree(Bimp.getBitmapDegree(path));
			// bitmapUtils is inherited from BaseActivity and loads the file at this path into the
			// view.
			bitmapUtils.display(photoView, path);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages the pager discards are taken out of the container so views do not pile up.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后让所有页面重建
			return POSITION_NONE;
		}
	}
}
