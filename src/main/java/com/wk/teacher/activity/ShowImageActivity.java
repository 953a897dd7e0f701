/*
 * Shows a grid of the image paths passed in the "data" extra, lets the user tick images, and hands
 * the selection to BrowseImagePhotoActivity for preview. ChildAdapter holds the selection map and
 * reports tick changes through checkChanged, which relabels the confirm button and enables
 * browsing once an image is ticked. Both preview launches use REQUEST_OK, and onActivityResult
 * copies the returned map and count back into the adapter. init must run before getIntentParams,
 * because setAdapter binds to the grid view found in init.
 */
package com.wk.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.adapter.ChildAdapter;
import com.wk.teacher.config.Cons;
import com.wk.teacher.util.CheckChangeListener;
import com.wk.teacher.util.LoadContentProviderImage;
import com.wk.teacher.view.TitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 显示图片
 * */
public class ShowImageActivity extends BaseActivity implements View.OnClickListener,
		CheckChangeListener, Cons {

	private GridView mGridView;
	private Button childCount, browseBtn;
	private List<String> list;
	private ChildAdapter adapter;
	private static int REQUEST_OK = 1;
	/**
	 * Selection keyed by grid position; the same map goes to the adapter and is replaced whole
	 * when the preview returns one.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private int selectCount = 0;
	private TitleBarView mTitleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_activity);
		listActivity.add(this);
		init();
		getIntentParams();
	}

	private void getIntentParams() {
		list = getIntent().getStringArrayListExtra("data");
		// Without a "data" list no adapter is created, so the grid stays empty.
		if (list != null) {
			String title = getIntent().getStringExtra("title");
			setTitle(title);
			setAdapter();
		}
	}

	public void setAdapter() {
		adapter = new ChildAdapter(this, list, mSelectMap);
		mGridView.setAdapter(adapter);
		adapter.setCheckChangeListener(this);
		// 点击图片进入预览界面

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ShowImageActivity.this,
						BrowseImagePhotoActivity.class);
				// Sends a copy of the paths with the tapped position, so the preview opens at that
				// tile and can return an edited selection map.
				intent.putStringArrayListExtra("images", new ArrayList<String>(
						list));
				intent.putExtra("position", position);
				intent.putExtra("selectCount", selectCount);
				intent.putExtra("selectMap", adapter.getSelectMap());
				startActivityForResult(intent, REQUEST_OK);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/** 
	   * 友盟页面时长统计
	   */
	  @Override
	  public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	  }

	private void init() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitleBarView.setTitleText(R.string.image_preview);
		
		mGridView = (GridView) findViewById(R.id.child_grid);
		childCount = (Button) findViewById(R.id.child_cuont);
		childCount.setOnClickListener(this);
		browseBtn = (Button) findViewById(R.id.child_browse);
		browseBtn.setOnClickListener(this);
		// Browsing stays off until a tick change or a preview result reports at least one ticked
		// image.
		browseBtn.setEnabled(false);
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				bitmapUtils.clearMemoryCache();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.child_cuont:
			LoadContentProviderImage.instantiation();
			LoadContentProviderImage.mGruopMap.clear();
			closeActivity();

			adapter.getSelectItems();
			break;
		case R.id.child_browse:
			Intent intent = new Intent();
			intent.setClass(this, BrowseImagePhotoActivity.class);
			intent.putStringArrayListExtra("images", new ArrayList<String>(
					list));
			// Sends -1 where a tile tap sends its index, still with the full list and current
			// selection.
			intent.putExtra("position", -1);
			intent.putExtra("selectCount", selectCount);
			intent.putExtra("selectMap", adapter.getSelectMap());
			startActivityForResult(intent, REQUEST_OK);
			break;
		default:
			break;
		}
	}

	@Override
	public void checkChanged(int checkedCount) {

		// Counts apply only once the confirm button carries a non-empty tag; while its tag is null
		// or "" a tick change alters nothing here.
		Object count = childCount.getTag();
		if (count == null || "".equals(count)) {
			return;
		}
		selectCount = checkedCount;
		browseBtn.setEnabled(checkedCount > 0);
		// For example, 3 ticked images give the label 确定(3) and enable browsing, while 0 disables
		// it.
		childCount.setText("确定(" + checkedCount + ")");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return is handled, and a missing map leaves the grid unchanged. An
		// absent count falls back to 0, which relabels the button 确定(0) and disables browsing.
		if (requestCode == REQUEST_OK && resultCode == RESULT_OK) {
			Serializable selectMap = data.getSerializableExtra("selectMap");
			if (selectMap == null) {
				return;
			}
			mSelectMap = (HashMap<Integer, Boolean>) selectMap;
			selectCount = data.getIntExtra("checkedCount", 0);
			if (selectCount >= 0) {
				childCount.setText("确定(" + selectCount + ")");
				browseBtn.setEnabled(selectCount > 0);
			}
			// Count and map both reach the adapter before the redraw, so the tiles show the
			// selection made in the preview.
			adapter.setCheckedCount(selectCount);
			adapter.setSelectMap(mSelectMap);
			adapter.notifyDataSetChanged();
		}
	}
}
