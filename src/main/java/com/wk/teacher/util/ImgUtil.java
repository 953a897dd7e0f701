/*
 * Keeps a static memory cache of decoded images keyed by path, shared by every ImgUtil instance,
 * and passes saving and reading the rotation on to FileUtil and Bimp.
 */
package com.wk.teacher.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.LruCache;

/**
 * 图片工具：本地图片的内存缓存、保存、旋转
 */
public class ImgUtil {

	/** 本地图片的内存缓存，大小为可用内存的1/8 **/
	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes are counted in bytes, like the limit: a 64 MB heap gives an 8 MB cache.
			return value.getRowBytes() * value.getHeight();
		}
	};

	public ImgUtil() {
	}

	/** 从缓存取本地图片，没有时读取文件并放入缓存 **/
	public Bitmap loadBitmapFromCache(String path) {
		Bitmap bitmap = cache.get(path);
		if (bitmap == null) {
			bitmap = BitmapHelp.getSmallBitmap(path);
			// A failed decode is not cached, so the next call tries again.
			if (bitmap != null) {
				cache.put(path, bitmap);
			}
		}
		return bitmap;
	}

	/** 保存图片到SDPATH+name **/
	public static void saveBitmapToSDCard(Bitmap bitmap, String name) {
		FileUtil.saveBitmap(bitmap, name);
	}

	/** 读取图片的旋转角度 **/
	public static int readPictureDegree(String path) {
		return Bimp.getBitmapDegree(path);
	}

	/** 旋转图片 **/
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// An angle of 0 or a null bitmap is returned as it is.
		if (angle == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// A new bitmap is built with filtering, and the input bitmap is left unchanged.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
