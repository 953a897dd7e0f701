/*
 * Sets up process-wide services at app start. It creates a storage folder on external storage,
 * initialises the Universal Image Loader and the xUtils BitmapUtils image pipelines, and starts
 * the AppHXSDKHelper. The helper, BitmapUtils and the folder path are exposed through static
 * fields. onCreate runs these steps in a fixed order, because the image loader's disk cache is
 * placed under the path that makeFolder stores. The class also offers a network check and a
 * crash-mail setup method that onCreate does not call.
 */
package com.wk.teacher.foregin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.baidu.frontia.FrontiaApplication;
import com.brarezo.trys.CrashHandler;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.wk.teacher.R;
import com.wk.teacher.hx.AppHXSDKHelper;
import com.wk.teacher.util.BitmapHelp;

import java.io.File;

public class ParentsAssistantApplication extends FrontiaApplication {

	public static String TAG = "ParentsAssistant";

	/**
	 * Null until setBitmap runs in onCreate.
	 */
	public static BitmapUtils bitmapUtils;
	public static AppHXSDKHelper hxSDKHelper;
	/**
	 * Base folder path ending in a slash, set by makeFolder.
	 */
	public static String RootPath;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must precede initeImageLoader, which builds its disk-cache path from RootPath; RootPath
		// is null until this call sets it.
		makeFolder();
		initeImageLoader();
		setBitmap();

		// onInit is given the application context assigned on the next line.
		hxSDKHelper=new AppHXSDKHelper(this);
		context=getApplicationContext();
        hxSDKHelper.onInit(context);
	}
	private static Context context;
	private void initeImageLoader() {
		// RGB_565 uses 2 bytes per pixel instead of 4, so a 1080×1920 bitmap takes about 4.1 MB
		// rather than 8.3 MB. The stub, empty-URI and failure drawables cover loading, blank-URL
		// and error cases.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_noml)
				.showImageForEmptyUri(R.drawable.photo_default)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Three worker threads run at NORM_PRIORITY - 2 (5 - 2 = 3), below the normal thread
		// priority. LIFO order loads the most recently requested images first. The disk cache sits
		// in RootPath + "cache", the directory makeFolder created.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiscCache(new File(RootPath + "cache")))
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(options).writeDebugLogs().build();
		// 初始化ImageLoader
		ImageLoader.getInstance().init(config);
	}

	private void setBitmap() {
		// Configured only once per process; a later call keeps the existing static instance.
		if (bitmapUtils == null) {
			bitmapUtils = BitmapHelp.getBitmapUtils(this);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			// Caps decoded bitmaps at the screen size.
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(this));
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_error);
			bitmapUtils.configDefaultLoadingImage(R.drawable.ic_noml);
			bitmapUtils.configDiskCacheEnabled(true);
			bitmapUtils.configMemoryCacheEnabled(true);
		}
	}

	private void makeFolder() {// 创建设备的存储文件夹
		try {
			String SDCARD_ROOT = "";
			// Any exception from here to the assignment of RootPath sends control to the fallback
			// below.
			SDCARD_ROOT = Environment.getExternalStorageDirectory().getPath();
			// The trailing slash lets callers append names directly, e.g. RootPath + "cache" gives
			// the ParentsAssistant/cache folder under the storage root.
			String file_path = SDCARD_ROOT + "/ParentsAssistant/";
			File dir = new File(file_path + "cache");
			if (!dir.exists()) {
				// mkdirs also creates the ParentsAssistant folder itself when it is missing.
				dir.mkdirs();
			}
			RootPath = file_path;
		} catch (Exception e) {
			RootPath = "mnt/cache";
		}
	}

	/**
	 * 获取当前登录用户信息的sharedPreferences
	 */
	private static SharedPreferences m_sharedPreferences;
    public static SharedPreferences getUserPreferences() {
        return m_sharedPreferences;
    }
    /**
     * 获取当前登录用户信息的sharedPreferences
     */
    private static SharedPreferences sharedPreferences;
    public static SharedPreferences getUserPreferencess() {
        return sharedPreferences;
    }
    

	/**
	 * 检测当前网络是否连接可用　
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Treats a network that is still connecting as available, and returns false when there is
		// no active network (null).
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * Not called from onCreate, so crash mailing is set up only if some caller invokes this.
	 * Destination, host and login are set before init, so they are in place when the handler
	 * starts.
	 */
	public void sendEmail() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.setAddrTo("crash-report@mail.example");
		crashHandler.setHost("smtp.qq.com");
		crashHandler.setUserName("crash-report@mail.example");
		crashHandler.setUserPass("YOUR_SMTP_PASSWORD");
		crashHandler.init(getApplicationContext());

	}

	
}
