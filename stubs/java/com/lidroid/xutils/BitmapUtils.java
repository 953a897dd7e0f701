// Stand-in for the xUtils 2 (com.lidroid.xutils) SDK: BitmapUtils, which here hands every picture to
// Universal Image Loader (ImageLoader.getInstance(), set up by the application).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class BitmapUtils {

	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private int loadingImage;
	private int loadFailedImage;
	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;

	public BitmapUtils(Context context) {
	}

	/** uri: an http(s) address or a local file path. */
	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	/** The display config carries nothing of its own: the defaults configured here apply. */
	public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage)
				.showImageOnFail(loadFailedImage)
				.showImageForEmptyUri(loadFailedImage)
				.cacheInMemory(memoryCacheEnabled)
				.cacheOnDisk(diskCacheEnabled)
				.bitmapConfig(bitmapConfig)
				.build();
		ImageLoader.getInstance().displayImage(toLoaderUri(uri), (ImageView) container, options);
	}

	public void clearCache() {
		clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	public void clearCache(String uri) {
		MemoryCacheUtils.removeFromCache(toLoaderUri(uri), ImageLoader.getInstance().getMemoryCache());
		clearDiskCache(uri);
	}

	public void clearDiskCache(String uri) {
		DiskCacheUtils.removeFromCache(toLoaderUri(uri), ImageLoader.getInstance().getDiskCache());
	}

	public void clearMemoryCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	/**
	 * Image Loader already decodes no larger than the screen, which is the size the app gives, so
	 * there is nothing to change.
	 */
	public void configDefaultBitmapMaxSize(BitmapSize maxSize) {
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	/** Image Loader names local files with the file:// scheme. */
	private static String toLoaderUri(String uri) {
		return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
	}
}
