/*
 * Lists the device's image folders in a grid and opens the images of a tapped folder in another
 * screen. onCreate wires up the grid and the back button. loadImage then asks the shared
 * LoadContentProviderImage instance to scan images, but only when the SD card is present. Its
 * loadEnd callback closes the progress dialog and builds the adapter on the UI thread. A tap looks
 * up the folder's image list by folder name in the static mGruopMap and passes it to
 * ShowImageActivity when the "status" extra is 1, otherwise to ShowIconActivity.
 */
package com.wk.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.adapter.GroupAdapter;
import com.wk.teacher.bean.ImageBean;
import com.wk.teacher.util.LoadContentProviderImage;

import java.util.ArrayList;
import java.util.List;

public class PhotoGroupActivity extends BaseActivity {

	private GridView mGroupGridView;
	private GroupAdapter adapter;// 照片分组的adapter
	private TextView backTextView;// 返回textView  
	private LoadContentProviderImage loadContentProviderImage;// 加载图片工具类
	private List<ImageBean> list;

	/**
	 * Static, so the "activity" extra read at the latest onCreate is shared by every instance.
	 */
	private static String flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_group);
		listActivity.add(this);// 将该activity添加到Activity集合中方便管理
		mGroupGridView = (GridView) findViewById(R.id.photo_grid);
		mGroupGridView.setOnItemClickListener(onItemClickListener);
		backTextView = (TextView) findViewById(R.id.phone_back);
		// Image loading keeps running during touch scrolling and pauses only while the grid is
		// flung.
		mGroupGridView.setOnScrollListener(new PauseOnScrollListener(
				bitmapUtils, false, true));
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears the shared folder map before leaving, so a later scan starts empty. Only
				// this button clears it.
				LoadContentProviderImage.mGruopMap.clear();
				finish();
			}
		});
		flag = getIntent().getStringExtra("activity");
		loadImage();
	}

	private void loadImage() {

		loadContentProviderImage = LoadContentProviderImage.instantiation();
		// Without an SD card nothing is scanned, and the grid gets no adapter.
		if (loadContentProviderImage.isSDcardExit()) {
			loadContentProviderImage.setLoadListener(loadListener);
			loadContentProviderImage.getImages(this);
		}
	}

	/**
	 * The folder list is fetched only once, and later calls reuse it. A null result leaves the
	 * grid without an adapter.
	 */
	public void setAdapterData() {
		if (list == null)
			list = loadContentProviderImage.subGroupOfImage();

		if (list != null) {
			adapter = new GroupAdapter(this, list);
			mGroupGridView.setAdapter(adapter);
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Grid positions match list indices because the adapter is built from this same list.
			String titlename = list.get(position).getFolderName();
			List<String>childList = LoadContentProviderImage.mGruopMap.get(titlename);
			Intent mIntent = new Intent();
			if (getIntent().getIntExtra("status", -1) == 1) {
				mIntent.setClass(PhotoGroupActivity.this,
						ShowImageActivity.class);
			} else {
				mIntent.setClass(PhotoGroupActivity.this,
						ShowIconActivity.class);
			}
			mIntent.putStringArrayListExtra("data", (ArrayList<String>) childList);
			mIntent.putExtra("title",titlename);
			startActivity(mIntent);
		}
	};

	LoadContentProviderImage.LoadListener loadListener = new LoadContentProviderImage.LoadListener() {

		@Override
		public void loadEnd() {
			loadContentProviderImage.closeProgressDialog();
			// setAdapterData touches views, so it is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setAdapterData();
				}
			});
		}
	};
	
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
}
