/*
 * Shows a grid of image paths passed in the "data" extra, using the "title" extra as the heading
 * when present. Tapping an image opens ShowIconCorpActivity with that path under "image_path". The
 * activity adds itself to listActivity so that it is closed together with the crop screen. Without
 * "data", the grid gets no adapter and no click handler and stays empty.
 */
package com.wk.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.util.Utils;
import com.wk.teacher.view.TitleBarView;

import java.util.List;

/**
 * 选择头像：显示相册中一个文件夹的图片，点击一张进入裁剪
 */
public class ShowIconActivity extends BaseActivity {

	private TitleBarView mTitleBarView;
	private GridView mGridView;
	private List<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_icon);
		// 裁剪上传成功后由ShowIconCorpActivity.closeActivity()一并关闭
		listActivity.add(this);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default, R.string.back);
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mGridView = (GridView) findViewById(R.id.show_icon_grid);

		// May be null when the extra is missing; IconAdapter is only created when it is not, since
		// every adapter method reads it.
		list = getIntent().getStringArrayListExtra("data");
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			mTitleBarView.setTitleText(title);
		}
		if (list != null) {
			mGridView.setAdapter(new IconAdapter());
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(ShowIconActivity.this, ShowIconCorpActivity.class);
					// The grid has no header, so the clicked position is the list index directly.
					intent.putExtra("image_path", list.get(position));
					startActivity(intent);
				}
			});
		}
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

	class IconAdapter extends BaseAdapter {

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
			ImageView imageView;
			// New cells are full column width and 100 dp high (converted to pixels for this
			// screen), and they are cropped to fill the cell; recycled cells keep these settings.
			if (convertView == null) {
				imageView = new ImageView(ShowIconActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(100, ShowIconActivity.this)));
			} else {
				imageView = (ImageView) convertView;
			}
			// Loads on every bind, recycled cells included, so a reused cell is given the image
			// for its new position.
			bitmapUtils.display(imageView, list.get(position));
			return imageView;
		}
	}
}
