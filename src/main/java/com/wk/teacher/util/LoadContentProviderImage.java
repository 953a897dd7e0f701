/*
 * Scans the device's JPEG and PNG images on a worker thread and groups their paths by the name of
 * the folder that holds them. The result is published in the static map mGruopMap. Callers get the
 * single instance, register a LoadListener and call getImages; on loadEnd they read
 * subGroupOfImage or the map directly. The progress dialog shown by getImages stays open until
 * closeProgressDialog is called.
 */
package com.wk.teacher.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.wk.teacher.bean.ImageBean;
import com.wk.teacher.wight.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从MediaStore读取手机里的图片，按文件夹分组
 */
public class LoadContentProviderImage {

	private static LoadContentProviderImage instance;
	/** 文件夹名 -> 图片路径 **/
	public static HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();

	private LoadListener loadListener;
	private CustomProgressDialog mProgressDialog;

	private LoadContentProviderImage() {
	}

	public static synchronized LoadContentProviderImage instantiation() {
		if (instance == null) {
			instance = new LoadContentProviderImage();
		}
		return instance;
	}

	/** SD卡是否可用 **/
	public boolean isSDcardExit() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public void setLoadListener(LoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/** 在后台扫描图片，结束后在UI线程调用loadEnd **/
	public void getImages(final Activity activity) {
		// A new dialog is made on every call, so closeProgressDialog only reaches the dialog of
		// the latest scan.
		mProgressDialog = new CustomProgressDialog(activity);
		mProgressDialog.show();
		final ContentResolver resolver = activity.getContentResolver();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				// Only the file path column is read. Sorting by modification date, newest first,
				// puts each folder's newest image at the head of its list.
				Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA },
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED + " desc");
				HashMap<String, List<String>> groups = new HashMap<String, List<String>>();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						File parent = new File(path).getParentFile();
						// Folders are keyed by bare name, so two folders with the same name in
						// different places share one group. A path with no parent goes under "".
						String folder = parent == null ? "" : parent.getName();
						List<String> list = groups.get(folder);
						if (list == null) {
							list = new ArrayList<String>();
							groups.put(folder, list);
						}
						list.add(path);
					}
					cursor.close();
				}
				// The shared map is cleared and refilled only here, on the UI thread, so readers
				// on that thread never see a half-built scan.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mGruopMap.clear();
						mGruopMap.putAll(groups);
						if (loadListener != null) {
							loadListener.loadEnd();
						}
					}
				});
			}
		}).start();
	}

	/** 每个文件夹：名称、第一张图片、图片数 **/
	public List<ImageBean> subGroupOfImage() {
		List<ImageBean> list = new ArrayList<ImageBean>();
		for (Map.Entry<String, List<String>> entry : mGruopMap.entrySet()) {
			ImageBean bean = new ImageBean();
			bean.setFolderName(entry.getKey());
			// get(0) is the newest image of the folder. The order of the returned list follows the
			// HashMap, not the folder names.
			bean.setTopImagePath(entry.getValue().get(0));
			bean.setImageCounts(entry.getValue().size());
			list.add(bean);
		}
		return list;
	}

	public void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public interface LoadListener {
		void loadEnd();
	}
}
