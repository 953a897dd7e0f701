/*
 * Bitmap helpers: a lazily created shared xUtils BitmapUtils, a size query, a two-pass
 * downsampling decoder for display, and saving a bitmap as PNG to external storage. getSmallBitmap
 * relies on calculateInSampleSize reading the bounds filled by its first decode. savePhotoToSDCard
 * checks storage with checkSDCardAvailable before writing and records its result in the shared
 * photoFile field.
 */
package com.wk.teacher.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelp {
	private static BitmapUtils bitmapUtils;
	private BitmapHelp(){};
	/**
	 * Last file produced by savePhotoToSDCard, shared by all callers, and overwritten by each
	 * call.
	 */
	static File photoFile = null;
	
	public static BitmapUtils getBitmapUtils(Context appContext){
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public long getBitmapsize(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		// Older platforms lack getByteCount, so the size is the row stride times the height.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	
	/**
	 * 根据路径获得图片并压缩返回bitmap用于显示
	 * 
	 * @param filePath
	 * @return
	 */
	public static Bitmap getSmallBitmap(String filePath)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight, which
		// calculateInSampleSize reads, and no pixels are allocated.
		BitmapFactory.decodeFile(filePath, options);

		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, 320, 480);
		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(filePath, options);

		return bm;
	}
	public static int calculateInSampleSize(BitmapFactory.Options options,
											int reqWidth, int reqHeight)
	{
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// For example, a 1280x1920 source against 320x480 gives heightRatio 4 and widthRatio 4, so
		// every fourth pixel is kept. A 1000x600 source gives 1 and 3, and the smaller value, 1,
		// leaves it at full size.
		if (height > reqHeight || width > reqWidth)
		{
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	/**
	 * 将拍摄的照片存入sd卡
	 * @param photoBitmap
	 * @param path 路径
	 * @param photoName 照片名字
	 * @return
	 */
	public static File savePhotoToSDCard(Bitmap photoBitmap,String path,String photoName) {
		if (checkSDCardAvailable()) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The .png suffix is always appended, and a null bitmap still leaves an empty file
			// that is returned.
			photoFile = new File(path,photoName  + ".png");
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 
										100, fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (FileNotFoundException e) {
				photoFile.delete();
				e.printStackTrace();
			} catch (IOException e) {
				photoFile.delete();
				e.printStackTrace();
			}finally{
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			photoFile = null;
			Log.i("111", ".............");
		}
		// A call made while storage is unmounted returns null, not the previous call's file.
		return photoFile;
	}
	/**检查SD卡
	 *
	 * @return
	 */
	public static boolean checkSDCardAvailable(){
		return android.os.Environment.getExternalStorageState().
				equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
}
