/*
 * Shows the image addresses passed in the launching intent's "url" string array as swipeable
 * pages, and lets the user save the shown image to the SD card. onCreate first builds the title
 * bar, the confirm dialog and a pager added into the photo frame. setDataPhoto then reads the
 * extras, attaches the adapter and jumps to the requested page. The page-change listener keeps the
 * title counter and currentUrl in step with the pager. When the "flag" extra is set, pages come
 * from a local bitmap cache instead of the image loader, and saving is refused.
 */
package com.wk.teacher.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.util.Bimp;
import com.wk.teacher.util.ImgUtil;
import com.wk.teacher.wight.CustomDialog;
import com.wk.teacher.wight.HackyViewPager;
import com.wk.teacher.wight.PhotoView;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	PhotoView tvPic;
	ImageView logo;
	Drawable able;
	SamplePagerAdapter mSamplePagerAdapter;
	private ViewPager mViewPager;
	String array[];
	private TextView title_left_btn,title_relt_btn,title_text_tv;
	private CustomDialog customDialog;
	private ImgUtil imgUtil;
	/**
	 * Any non-null "flag" extra switches to local mode: instantiateItem reads bitmaps through
	 * ImgUtil, and the more button shows a toast instead of the save dialog.
	 */
	private String flag;
	private FrameLayout layout;
	/**
	 * Page to open, parsed from the "position" extra; stays 0 when the extra is absent.
	 */
	private int currentIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		imgUtil = new ImgUtil();
		initContent();
		setDataPhoto();
		
	}
	/**
	 * Shared by both dialog buttons: the left one only closes the dialog, and the right one saves,
	 * with getSavePhotoSdCard closing the dialog itself. Any other view id only hides the progress
	 * indicator.
	 */
	private View.OnClickListener markingCancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_left_btn:
				customDialog.dismiss();
				break;
			case R.id.dialog_right_btn:
				getSavePhotoSdCard();
				break;
			default:
				hideProgress();
				break;
			}

		}
	};
	/**保存图片到SD卡*/
	private void getSavePhotoSdCard(){
		// currentUrl holds the image of the current page. setDataPhoto sets it at start and
		// onPageSelected sets it on every page change. It is cleaned as the pager cleans the
		// address it shows.
		if(currentUrl.length()>0){
			ImageLoader.getInstance().loadImage(cleanUrl(currentUrl), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bit) {
					// The image loads off the UI thread; this answer comes back on it.
					if (bit != null) {
						ImgUtil.saveBitmapToSDCard(bit, imageUri.replaceAll("/", "").replaceAll(":","")); // 保存
				        showToast("保存成功");
				        bit.recycle();
						} else {
							showToast("保存失败");
						}
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					showToast("保存失败");
				}
			});
		}else{
			showToast("保存失败");
		}
		// Runs at once, before the asynchronous load reports back, so the result toast appears
		// after the dialog is gone.
		customDialog.dismiss();
	}
	private void initContent(){
		 customDialog=new CustomDialog(this);
		customDialog.setMessage(getString(R.string.cancel_marker_prompt));
		customDialog.setOnLeftButtonClickListener(
				getString(R.string.dialog_cancel), null, markingCancelClick);
		customDialog.setOnRightButtonClickListener(
				getString(R.string.dialog_ok), null, markingCancelClick);
		
		title_relt_btn = (TextView) findViewById(R.id.title_relt_btn);
		title_text_tv = (TextView) findViewById(R.id.title_text_tv);
		title_left_btn = (TextView) findViewById(R.id.title_left_btn);
		title_left_btn.setOnClickListener(this);
		title_left_btn.setText(R.string.back);
		title_left_btn
				.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.nav_button_back_default, 0, 0, 0);
		title_relt_btn
				.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.nav_button_more_default, 0, 0, 0);
		layout = (FrameLayout) findViewById(R.id.photo_layout);
		// The pager is built in code and inserted at index 0, so the frame draws it beneath the
		// other children of photo_layout.
		mViewPager = new HackyViewPager(this);
		mSamplePagerAdapter=new SamplePagerAdapter();
		mViewPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(mViewPager, 0);
		
		title_relt_btn.setOnClickListener(this);
		// The counter is 1-based: page index 2 of 5 shows "3/5".
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				title_text_tv.setText((position+1)+ "/" +array.length);
				currentUrl = array[position];
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	private String currentUrl;
	/** The address as it is loaded: spaces encoded, escaped ampersands undone. */
	private static String cleanUrl(String url) {
		return url.replace(" ","%20").replace("amp;", "").replace("amp%3B", "");
	}
	/**
	 * Must run after initContent, because it uses mViewPager and title_text_tv. The title starts
	 * at "1/n" whichever page is requested.
	 */
	private void setDataPhoto() { // 加载数据
		Bundle bundle = getIntent().getExtras();
		flag = getIntent().getStringExtra("flag");
		 // The "url" array is required here; the page count and the title both come from its
		 // length.
		 array = bundle.getStringArray("url");
			mViewPager.setAdapter(mSamplePagerAdapter);
			title_text_tv.setText("1/"+array.length);
			String tag =getIntent().getStringExtra("position");
			if(tag != null){
				currentIndex = Integer.parseInt(tag);
			}
			// The "position" extra is read as 1-based for currentUrl but used unchanged as the pager
			// index. Position 3 selects array[2] for saving while the pager opens page 3, which is
			// the fourth image.
			if(currentIndex==0){
				currentUrl = array[0];
			}else{
				currentUrl = array[currentIndex-1];
			}
			mViewPager.setCurrentItem(currentIndex);
	}

	/**
	 * Builds one page per array entry. Each view is inflated fresh and removed again in
	 * destroyItem, with no reuse. isViewFromObject compares the view itself because
	 * instantiateItem returns it as the key.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		private LayoutInflater mInflater;
		public SamplePagerAdapter() {
			mInflater = LayoutInflater.from(PhotoActivity.this);
		}
		@Override
		public int getCount() {
			return array.length;
		}
		public void getdata(){
			array = new String[0];
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// tvPic and logo are overwritten for every page built, so they point at the last page
			// instantiated. Because the pager also builds neighbouring pages, that is not always
			// the visible one.
			View view = mInflater.inflate(R.layout.item_dctiviets, null);
			tvPic = (PhotoView) view.findViewById(R.id.icon);
			LinearLayout linear_photo = (LinearLayout) view
					.findViewById(R.id.linear_photo);
			logo = (ImageView) view.findViewById(R.id.tv_save);
			String path = array[position];
			// An empty or null entry shows the placeholder and hides the title's more button; a
			// non-empty entry shows the image and shows the button again. The button therefore
			// follows whichever page was built last.
			if(path!=null&&path.length()>0){
				// The cleaned address is the one loaded.
				path = cleanUrl(path);
				linear_photo.setVisibility(View.GONE);
				title_relt_btn.setVisibility(View.VISIBLE);
				tvPic.setVisibility(View.VISIBLE);
				// Bimp reads the rotation from the address, and it is applied to the PhotoView
				// before any image is set.
				int degree = Bimp.getBitmapDegree(path);
				tvPic.setDegree(degree);
				if (flag == null) {
					ImageLoader.getInstance().displayImage(path, tvPic);
				} else {
					// In local mode a failed cache read is only printed, and the page stays blank.
					try {
						Bitmap bmp = imgUtil.loadBitmapFromCache(
								path);
						tvPic.setImageBitmap(bmp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				linear_photo.setVisibility(View.VISIBLE);
				tvPic.setVisibility(View.GONE);
				title_relt_btn.setVisibility(View.GONE);
				logo.setBackgroundResource(R.drawable.home_icon_eoopen_default);
			}
			container.addView(view);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides any progress indicator still showing when the screen closes.
		hideProgress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;
		case R.id.title_relt_btn:
			// In local mode the image already sits on the device, so only a toast is shown.
			if(flag==null){
				customDialog.show();
			}else{
				showToast("本地已存在");
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; onResume and onPause must stay paired.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
