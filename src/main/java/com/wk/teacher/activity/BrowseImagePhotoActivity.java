/*
 * Full-screen pager for viewing images with a per-image select box that caps the total selection.
 * The caller passes image paths, a selection map keyed by list index, a starting position and a
 * count. Position -1 switches to a mode that shows only the images already selected, with
 * positionList mapping each page back to its list index. Back returns the map, count and paths as
 * the result. Submit appends the chosen paths to Bimp.drr and finishes every activity registered
 * in listActivity.
 */
package com.wk.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.config.Cons;
import com.wk.teacher.util.Bimp;
import com.wk.teacher.util.LoadContentProviderImage;
import com.wk.teacher.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 图片浏览界面
 *
 */
public class BrowseImagePhotoActivity extends BaseActivity implements Cons {

    private List<String> imagePathList;
    private MyPageAdapter adapter;
    private TitleBarView mTitleBarView;
    private ViewPager pager;
    private ArrayList<View> listViews = null;
    private CheckBox check;
    private BitmapDisplayConfig bigPicDisplayConfig;
    /**
     * Start page from the intent; -1 means "preview only the selected images" and is checked
     * throughout to choose between page indexes and list indexes.
     */
    private int CurrentPosition;
    /**
     * Returns the possibly edited selection so the caller can restore its own checkboxes.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.putExtra("selectMap", mSelectMap);
            intent.putExtra("checkedCount", checkedCount);
            intent.putStringArrayListExtra("data", (ArrayList<String>) imagePathList);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_photo);
        // Registers itself so that closeActivity, called on submit, also finishes this screen.
        listActivity.add(this);
        init();
    }

    /**
     * Filled only when CurrentPosition is -1; entry n holds the imagePathList index shown on page
     * n.
     */
    private List<Integer> positionList = null;


    /**
     * Keyed by index in imagePathList, never by page index. A missing key counts as unselected.
     */
    HashMap<Integer, Boolean> mSelectMap = null;

    private void init() {
        listViews = new ArrayList<View>();

        pager = (ViewPager) findViewById(R.id.browse_viewpager);
        pager.setOnPageChangeListener(pageChangeListener);
        // 选择按钮
        check = (CheckBox) findViewById(R.id.browse_photo_checkbox);
        check.setOnClickListener(onCheckBoxClickListener);

        mSelectMap = (HashMap<Integer, Boolean>) getIntent().getSerializableExtra("selectMap");
        imagePathList = getIntent().getStringArrayListExtra("images");
        checkedCount = getIntent().getIntExtra("selectCount", 0);
        CurrentPosition = getIntent().getIntExtra("position", 0);
        if (CurrentPosition == -1) {
            positionList = new ArrayList<Integer>();
            // Set before the change listener is attached at the next step, so this initial check
            // does not write into mSelectMap.
            check.setChecked(true);
        }
        check.setOnCheckedChangeListener(checkedChangeListener);

        // In preview mode only entries mapped to true get a page. For example, map {0:true,
        // 2:false, 3:true} gives two pages and positionList [0, 3].
        for (int i = 0; i < imagePathList.size(); i++) {
            String string = imagePathList.get(i);
            if (CurrentPosition == -1) {
                if (mSelectMap.containsKey(i)) {
                    if (mSelectMap.get(i)) {
                        initListViews(string);
                        positionList.add(i);
                    }
                }
            } else {
                initListViews(string);
            }
        }
        adapter = new MyPageAdapter(listViews);
        pager.setAdapter(adapter);

        if (CurrentPosition != -1) {
            pager.setCurrentItem(CurrentPosition);
            // The listener is already attached, so this writes the current state back into the
            // map; a missing key is stored as false.
            check.setChecked((mSelectMap.containsKey(CurrentPosition)) ? mSelectMap.get(CurrentPosition) : false);
        } else {
            pager.setCurrentItem(0);
        }
        // A pager that stays on page 0 reports no page change, so the first image is loaded here;
        // other start pages are loaded by the page-change listener.
        if (pager.getCurrentItem() == 0) {

            showImage(0);
        }

        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        mTitleBarView.setTitleText(R.string.image_preview);
        mTitleBarView.setBtnLeft(R.string.back);
        mTitleBarView.setBtnRightText(R.string.submit);
        mTitleBarView.setBtnLeftOnclickListener(backClickListener);
        submitBtn = mTitleBarView.getRightBtn();
        submitBtn.setOnClickListener(submitBtnClickListener);
        // The submit button stays disabled until at least one image is counted.
        submitBtn.setEnabled(false);

        if (checkedCount != 0) {
            mTitleBarView.setBtnRightText("确定(" + checkedCount + ")");
            submitBtn.setEnabled(true);
        }

    }

    private int checkedCount;
    private TextView submitBtn;
    View.OnClickListener submitBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clears the group cache after making sure its instance exists, appends the selected
            // paths to Bimp.drr and closes every registered activity.
            LoadContentProviderImage.instantiation();
            LoadContentProviderImage.mGruopMap.clear();
            getSelectItems();
            closeActivity();
        }
    };

    View.OnClickListener onCheckBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The box has already toggled when this runs, so isChecked is the new state and the
            // count is adjusted to match.
            boolean isChecked = ((CheckBox) v).isChecked();

            if (isChecked) {
                checkedCount++;
            } else {
                checkedCount--;
            }

            // Caps chosen images plus those already in Bimp.drr at nine. For example, with 7 in
            // drr, a third check makes 10: the count reverts to 2 and the toast allows 2.
            // Unchecking the box re-enters checkedChangeListener, which records false.
            if (checkedCount + Bimp.drr.size() > 9) {
                checkedCount--;
                Toast.makeText(BrowseImagePhotoActivity.this, "最多选择" + (9 - Bimp.drr.size()) + "张图片", Toast.LENGTH_SHORT).show();
                ((CheckBox) v).setChecked(false);
            } else {
                if (checkedCount > 0) {
                    submitBtn.setEnabled(true);

                } else {
                    submitBtn.setEnabled(false);
                }
                submitBtn.setText("确定(" + checkedCount + ")");
            }


        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Translates the page index to the list index in preview mode, so the map always stays
            // keyed by imagePathList index.
            if (CurrentPosition == -1) {
                mSelectMap.put(positionList.get(pager.getCurrentItem()), isChecked);
            } else {
                mSelectMap.put(pager.getCurrentItem(), isChecked);
            }

        }
    };

    /**
     * 将选中图片的路径加入Bimp.drr
     */
    public ArrayList<String> getSelectItems() {
        ArrayList<String> list = new ArrayList<String>();
        // Only entries set to true add a path; entries set to false by unchecking are skipped.
        Iterator<Map.Entry<Integer, Boolean>> it = mSelectMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Boolean> entry = it.next();
            if (entry.getValue() == true) {
                String path = imagePathList.get(entry.getKey()).toString();
                Bimp.drr.add(path);
            }
        }

        return list;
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

    public void showImage(int position) {
        // The view's tag holds the full image path set in initListViews, and the loader reads it
        // lazily when the page is shown.
        ImageView v = (ImageView) listViews.get(position);
        bitmapUtils.display(v, v.getTag().toString(), bigPicDisplayConfig);


    }

    private void initListViews(String uriString) {
        ImageView img = new ImageView(this);// 构造ImageView对象
        img.setBackgroundColor(0xff000000);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        if (uriString != null) {
            // Paths starting with "/" are used as they are; others are prefixed with the intent's
            // "url" extra to form the full address.
            img.setTag(uriString.startsWith("/") ? uriString : getIntent().getStringExtra("url") + uriString);
        }
        listViews.add(img);// 添加view
    }

    /**
     * Each page object is the ImageView itself, built up front in listViews.
     */
    class MyPageAdapter extends PagerAdapter {

        private ArrayList<View> listViews;

        private int size;

        public MyPageAdapter(ArrayList<View> listViews) {// 构造函数
            this.listViews = listViews;
            // Size is fixed at construction, so views added to the list later are not counted
            // until setListViews is called.
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {// 自己写的一个方法用来添加数据
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        @Override
        public int getCount() {// 返回数量
            return size;
        }

        /**
         * Positions are reduced modulo size to index listViews; with an empty list, size is zero.
         */
        @Override
        public void destroyItem(View view, int position, Object object) {// 销毁view对象
            ((ViewPager) view).removeView(listViews.get(position % size));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page count as changed, so notifyDataSetChanged rebuilds
            // all pages.
            return POSITION_NONE;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View view, int position) {// 返回view对象
            // Any exception from addView is ignored and the view is still returned as the page.
            try {

                ((ViewPager) view).addView(listViews.get(position % size), 0);

            } catch (Exception e) {
            }
            return listViews.get(position % size);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, because each page object is its own view.
            return view == object;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Loads the new page's image and syncs the box. The setChecked call fires
            // checkedChangeListener, which writes the value back and stores false for a missing
            // key.
            showImage(position);
            if (CurrentPosition == -1) {
                int mPosition = positionList.get(position);
                check.setChecked((mSelectMap.containsKey(mPosition) ? mSelectMap.get(mPosition) : false));

            } else {
                check.setChecked((mSelectMap.containsKey(position) ? mSelectMap.get(position) : false));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };
}
